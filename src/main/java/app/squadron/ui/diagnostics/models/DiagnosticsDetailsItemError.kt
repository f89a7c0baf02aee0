/*
 * Serializable single error with its code, criticality, maturity and description.
 */
package app.squadron.ui.diagnostics.models

import java.io.Serializable

data class DiagnosticsDetailsItemError(
  val code: String,
  val isCritical: Boolean,
  val maturity: String,
  val description: String
) : Serializable
