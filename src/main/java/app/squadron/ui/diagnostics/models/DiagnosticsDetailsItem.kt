/*
 * Serializable report entry holding an id, a name and its error list.
 */
package app.squadron.ui.diagnostics.models

import java.io.Serializable

data class DiagnosticsDetailsItem(
  val id: Int,
  val name: String,
  val errors: List<DiagnosticsDetailsItemError>
) : Serializable
