package app.model.value.types

/** Data that a model value carries. */
interface Payload
