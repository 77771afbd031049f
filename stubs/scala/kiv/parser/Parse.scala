// Stand-in for the prover's parser: its pre-signature data and the parser state over a signature,
// with just the members that kiv.scalaparse calls. Fields it only passes on keep plain names.
package kiv.parser

import kiv.project.Spec
import kiv.signature.{FunType, Signature, Sort, Type}

sealed trait Location
case object ZeroLocation extends Location
case class LineAndColumn(line: Int, column: Int) extends Location

case class StringAndLocation(string: String, loc: Location)
case class SymbolAndLocation(sym: Symbol, loc: Location)

sealed trait PreType
case class PreTyCo(sym: SymbolAndLocation, arity: Int) extends PreType
case class PreFunTy(args: List[PreType], res: PreType) extends PreType

case class PreSigTyCo(sym: SymbolAndLocation, params: List[SymbolAndLocation], comment: StringAndLocation)
case class PreSelector(sym: SymbolAndLocation, pretype: PreType, num: Int, comment: StringAndLocation)
case class PreConstructorDef(sym: SymbolAndLocation, selectors: List[PreSelector], num: Int, comment: StringAndLocation, test: Option[SymbolAndLocation])
case class PreDatasortdef(tyco: PreTyCo, params: List[PreType], constructors: List[PreConstructorDef], comment: StringAndLocation, flag: Boolean)
case class PreSigOp(sym: SymbolAndLocation, pretype: PreType, comment: StringAndLocation)
case class PreSigProcedure(sym: SymbolAndLocation)
case class PreSigVar(sym: SymbolAndLocation, typ: Type, pretype: PreType, uppercase: Boolean, comment: StringAndLocation)
// the last two lists are always passed empty
case class PreSignature(sorts: List[PreSigTyCo], sortcomments: List[StringAndLocation], ops: List[PreSigOp], procs: List[PreSigProcedure],
                        vars: List[PreSigVar], unused1: List[Nothing], unused2: List[Nothing])

class Parse(tokens: List[String], specs: Map[String, Spec], var sig: Signature) {
  private def addsorts(sorts: List[Symbol]): Unit = sig = sig.copy(sorts = (sig.sorts ++ sorts).distinct)

  def addparserspeclistsig(speclist: List[Spec], isuse: Boolean): Unit = speclist.foreach(spec => addsorts(spec.sorts))

  // gives an error for each sort already there, and the sorts' comments
  def install_presorts(presorts: List[PreSigTyCo]): (List[String], List[StringAndLocation]) = {
    val errors = presorts.map(_.sym.sym).filter(sig.sorts.contains).map(s => s"sort ${s.name} is already declared")
    addsorts(presorts.map(_.sym.sym))
    (errors, presorts.map(_.comment))
  }

  def install_datasortdefs(defs: List[PreDatasortdef]): Unit = {
    addsorts(defs.map(_.tyco.sym.sym))
    for (d <- defs; c <- d.constructors; s <- c.selectors) pretypetotype(s.pretype)
  }

  def pretypetotype(pretype: PreType): Type = pretype match {
    case PreTyCo(SymbolAndLocation(sym, loc), _) =>
      if (sig.sorts.contains(sym)) Sort(sym) else sys.error(s"unknown sort ${sym.name} at $loc")
    case PreFunTy(args, res) => FunType(args.map(pretypetotype), pretypetotype(res))
  }

  // adds the operations and variables; the message names each one declared twice with the same type
  def install_presignature(presig: PreSignature): (String, Signature) = {
    val ops = presig.ops.map(op => op.sym.sym -> pretypetotype(op.pretype))
    val vars = presig.vars.map(v => v.sym.sym -> v.typ)
    val all = sig.ops ++ sig.vars ++ ops ++ vars
    val errormsg = all.diff(all.distinct).map(s => s"${s._1.name} is already declared").distinct.mkString(", ")
    sig = sig.copy(ops = sig.ops ++ ops, vars = sig.vars ++ vars)
    (errormsg, sig)
  }
}
