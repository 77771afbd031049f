/*
 * Checks that translating a malformed spec text stops with a RuntimeException whose message names
 * the fault and where it lies, each case run through scalaspecToKivTest.translate.
 */
package kiv.scalaparse

import org.junit.Assert.{assertEquals, assertThrows}
import org.junit.Test

class scalaspecToKivErrorTest {
  val specclass = "class specification { def axioms(e: Elem): AxiomList = List() }"

  def error(specname: String, lines: String*): String =
    // Joins the lines with newlines, so the line in an expected LineAndColumn is the position in
    // the lines argument, counted from 1.
    assertThrows(classOf[RuntimeException], () => scalaspecToKivTest.translate(specname, lines.mkString("\n"))).getMessage

  @Test def specStructureErrors(): Unit = {
    assertEquals("wrong name at LineAndColumn(1,1)", error("pair", "package other", specclass))
    assertEquals("Illegal Import at LineAndColumn(2,1)", error("pair", "package pair", "import elemdata._, data._", specclass))
    assertEquals("speccontent should only contain definitions of functions at LineAndColumn(3,3)",
      error("pair", "package pair", "class specification {", "  val x = 1", "}"))
    assertEquals("No axiom found at ZeroLocation", error("pair", scalaspecToKiv.elemspecstring))
  }

  @Test def classErrors(): Unit = {
    assertEquals("CLass shouldn't have type params at LineAndColumn(2,1)", error("pair", "package pair", "abstract class Box[T]", specclass))
    assertEquals("Invalid class modifiers at LineAndColumn(2,1)", error("pair", "package pair", "class Shape", specclass))
  }

  @Test def typeErrors(): Unit = {
    // Column 34 is the parameter name d, not its type; Data is unknown because this text imports
    // no spec that declares it.
    assertEquals("unknown sort Data at LineAndColumn(2,34)",
      error("elem", "package elem", "class specification { def axioms(d: Data): AxiomList = List() }"))
    assertEquals("operation is missing result type at LineAndColumn(4,3)",
      error("pair", "package pair", "import elemdata._", "class specification {", "  def top(e: Elem) = ???", "  def axioms(e: Elem): AxiomList = List()", "}"))
  }

  @Test def declarationErrors(): Unit = {
    // Elem is declared both by the imported elemdata spec and by the abstract class here.
    assertEquals("sort Elem is already declared at ZeroLocation", error("pair", "package pair", "import elemdata._", "abstract class Elem", specclass))
    // The operation e and the variable e both have sort Elem, so the pair appears twice in
    // install_presignature's list.
    assertEquals("e is already declared at ZeroLocation",
      error("pair", "package pair", "import elemdata._", "class specification {", "  def e: Elem = ???", "  def axioms(e: Elem): AxiomList = List()", "}"))
  }
}
