/*
 * Translates small spec texts against the projects directory under stubs and checks the resulting
 * sorts, variables, datasorts and operations; translate is shared with the error tests.
 */
package kiv.scalaparse

import kiv.parser.{LineAndColumn, PreFunTy, PreSigOp, PreSignature, PreTyCo, PreType, SymbolAndLocation}
import kiv.signature.Sort
import kiv.util.GlobalOptions
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.Test

import scalaspecToKiv.emptyComment

object scalaspecToKivTest {
  def translate(specname: String, text: String): PreSignature = {
    // This is global state, and file reads of names starting with ? resolve below this directory.
    GlobalOptions.set_kiv_projects_directory("stubs/projects")
    scalaspecToKiv.specFileToPreSignature(specname, text, "")
  }
}

class scalaspecToKivTest {
  import scalaspecToKivTest.translate

  @Test def mainTranslatesElemSpecAsExpected(): Unit = {
    val out = new java.io.ByteArrayOutputStream
    Console.withOut(out)(scalaspecToKiv.main(Array("stubs/projects")))
    // firstdiff gives None only for equal values, so this line shows that main found no
    // difference.
    assertTrue(out.toString.contains("firstdiff: None"))
  }

  @Test def sortsAndVariablesOfUsedSpecsAndClasses(): Unit = {
    val text =
      """package pair
        |import predef._
        |import elemdata._
        |sealed abstract class Shape
        |case class Circle(center: Elem, radius: Data) extends Shape
        |case object Dot extends Shape
        |case class Point(x: Elem)
        |class specification {
        |  def axioms(e: Elem, d: Data, s: Shape, P: Point): AxiomList = List()
        |}""".stripMargin
    val presig = translate("pair", text)
    // Elem and Data come from the imported specs, so they are not new sorts here.
    assertEquals(List(Symbol("Shape")), presig.sorts.map(_.sym.sym))
    assertEquals(List(("e", Sort(Symbol("Elem")), false), ("d", Sort(Symbol("Data")), false), ("s", Sort(Symbol("Shape")), false), ("P", Sort(Symbol("Point")), true)),
      presig.vars.map(v => (v.sym.sym.name, v.typ, v.uppercase)))
    val datasorts = scalaspecToKiv.sortsOfClasses(scalaspecToKiv.analyseSpec(text, "pair").classdefs).predatasortdefs
    // A case class outside a hierarchy gives a datasort with one constructor of its own name, and
    // case object Dot has no selectors.
    assertEquals(List("Shape" -> List("Circle" -> List("center", "radius"), "Dot" -> Nil), "Point" -> List("Point" -> List("x"))),
      datasorts.map(d => d.tyco.sym.sym.name -> d.constructors.map(c => c.sym.sym.name -> c.selectors.map(_.sym.sym.name))))
  }

  @Test def operationsTakeTheTypesOfAllParameterLists(): Unit = {
    val presig = translate("pair",
      """package pair
        |import elemdata._
        |abstract class Stack
        |class specification {
        |  def axioms(s: Stack): AxiomList = List()
        |  def top(s: Stack): Elem = ???
        |  def empty: Stack = ???
        |  def push(e: Elem)(s: Stack): Stack = ???
        |}""".stripMargin)
    def tyco(name: String, line: Int, column: Int) = PreTyCo(SymbolAndLocation(Symbol(name), LineAndColumn(line, column)), 0)
    // Names always start at column 7, after two spaces and def plus a space.
    def op(name: String, line: Int, pretype: PreType) = PreSigOp(SymbolAndLocation(Symbol(name), LineAndColumn(line, 7)), pretype, emptyComment)
    assertEquals(List(
      op("top", 6, PreFunTy(List(tyco("Stack", 6, 14)), tyco("Elem", 6, 22))),
      op("empty", 7, tyco("Stack", 7, 14)),
      op("push", 8, PreFunTy(List(tyco("Elem", 8, 15), tyco("Stack", 8, 24)), tyco("Stack", 8, 32)))),
      presig.ops)
  }
}
