package app.model.value.types

/** A part of a model value that shows in text by its class name. */
interface Component
