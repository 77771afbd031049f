// Stand-in for the prover's signatures: sorts, operations and variables with their types.
package kiv.signature

sealed trait Type
case class Sort(sym: Symbol) extends Type
case class FunType(args: List[Type], res: Type) extends Type

case class Signature(sorts: List[Symbol], ops: List[(Symbol, Type)], vars: List[(Symbol, Type)])

object GlobalSig {
  val empty_parsersig = Signature(Nil, Nil, Nil)
}
