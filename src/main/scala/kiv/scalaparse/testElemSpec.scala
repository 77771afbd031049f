/*
 * Holds the expected translation of the elem spec under the projects directory: one sort Elem with
 * an empty comment, and the variables a, b and c of sort Elem, none uppercase, with no operations
 * or procedures.
 */
package kiv.scalaparse

import kiv.parser.{LineAndColumn, PreSigTyCo, PreSigVar, PreSignature, PreTyCo, SymbolAndLocation, ZeroLocation}
import kiv.signature.Sort

import scalaspecToKiv.emptyComment

//the PreSignature that the elem spec of the projects directory translates to
object testElemSpec {
  val elemComp = PreSignature(
    List(PreSigTyCo(SymbolAndLocation(Symbol("Elem"), ZeroLocation), List(), emptyComment)),
    List(emptyComment),
    Nil,
    Nil,
    List(
      PreSigVar(SymbolAndLocation(Symbol("a"), LineAndColumn(8, 14)), Sort(Symbol("Elem")), PreTyCo(SymbolAndLocation(Symbol("Elem"), LineAndColumn(8, 14)), 0), false, emptyComment),
      PreSigVar(SymbolAndLocation(Symbol("b"), LineAndColumn(8, 23)), Sort(Symbol("Elem")), PreTyCo(SymbolAndLocation(Symbol("Elem"), LineAndColumn(8, 23)), 0), false, emptyComment),
      PreSigVar(SymbolAndLocation(Symbol("c"), LineAndColumn(8, 32)), Sort(Symbol("Elem")), PreTyCo(SymbolAndLocation(Symbol("Elem"), LineAndColumn(8, 32)), 0), false, emptyComment)
    ),
    Nil,
    Nil)
}
