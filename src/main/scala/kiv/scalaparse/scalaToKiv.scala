package kiv.scalaparse

import kiv.parser.{LineAndColumn, Location, PreTyCo, PreType, SymbolAndLocation, ZeroLocation}

import scala.language.implicitConversions
import scala.meta.*

object scalaToKiv {

  //where the tree starts in the spec's text, counted from 1
  implicit def TreeToLocation(tree: Tree): Location =
    if (tree.pos == Position.None) ZeroLocation else LineAndColumn(tree.pos.startLine + 1, tree.pos.startColumn + 1)

  def throwerror(msg: String, loc: Location): Nothing = throw new RuntimeException(s"$msg at $loc")

  //only type names for now, functions are left out
  def typeDefToPreType(typ: Type, loc: Location): PreType = typ match {
    case Type.Name(name) => PreTyCo(SymbolAndLocation(Symbol(name), loc), 0)
    case _ => throwerror(s"illegal type $typ", loc)
  }
}
