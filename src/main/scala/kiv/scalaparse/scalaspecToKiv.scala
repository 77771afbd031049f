package kiv.scalaparse

import kiv.fileio.file
import kiv.parser.{Parse, PreConstructorDef, PreDatasortdef, PreFunTy, PreSelector, PreSigOp, PreSigProcedure, PreSigTyCo, PreSigVar, PreSignature, PreTyCo, StringAndLocation, SymbolAndLocation, ZeroLocation}
import kiv.project.DevgraphFct
import kiv.signature.GlobalSig
import kiv.util.{Basicfuns, Primitive}

import scala.meta.*
import scala.meta.dialects.Scala3
import scalaToKiv.{TreeToLocation, throwerror, typeDefToPreType}

case class SpecFileContent(imports: List[Stat], classdefs: List[Stat], speccontent: List[Stat], extensions: List[Stat])

case class SigAndAxioms(opdefs: List[Defn], axiomsparams: List[Term.Param], rawaxioms: Term)

case class SortsOfClasses(presigtycos: List[PreSigTyCo], predatasortdefs: List[PreDatasortdef], classopdefs: List[(String, Defn)]) //List[(String, Defn)] will already be installed after the sorts are

object scalaspecToKiv {

  val emptyComment = StringAndLocation("", ZeroLocation)
  val elemspecname = "elem"
  val elemspecstring =
    """
      package pair

      import predef._
      import predef.Predef._
      import elemdata._

      case class Pair(fst : Elem, snd : Data) {

        def axioms(p : Pair, fst: Elem, snd: Data): AxiomList = List()
      }

      """

  def main(args: Array[String]): Unit = {
    val kivhome = args.headOption.getOrElse("C:\\Users\\jdoe\\Documents\\KIV\\projects")
    kiv.util.GlobalOptions.set_kiv_projects_directory(kivhome)

    val specname = elemspecname
    val filename = s"?/scalalib-main/basic/src/main/scala/$specname/specification.scala"
    val text = file.read_file_into_string(filename)
    println(text)
    specFileToPreSignature(specname, text, filename)
  }

  //the Specification must be called specification, with all datatypes, class signatures and functions being defined there too
  def specFileToPreSignature(specname : String, str : String, filename : String) : PreSignature = {
    //initialise

    file.cd("?\\lib-main-basicscala\\basicscala")

    val SpecFileContent(imports, classdefs, speccontent, extensions) = analyseSpec(str, specname)

    val dvg = DevgraphFct.load_devgraph_til_ok()
    val allsubspecs = dvg.getokdevspecs(specname)

    //find all 'use'd specs
    val importnames = importnamesFromImports(imports)

    println(s"importnames: $importnames")
    println(s"allsubspecs importnames: ${allsubspecs.map(_._1)}")
    // Keeps an import only if none of the spec's users is itself among the imported names, so a
    // spec already reached through another import drops out here.
    val importallusers = importnames.filter(specname => Primitive.disjoint(dvg.devallusersof(specname), importnames)) //nobody else uses them
    // Same test as above, but the spec is first removed from its own user set, so it cannot
    // disqualify itself.
    val importdirectusers = importnames.filter(specname => Primitive.disjoint(Primitive.remove(specname, dvg.devallusersof(specname)), importnames)) //nobody else directly uses them

    // Only imports that name an ok subspec in the devgraph take part; an import name with no
    // matching subspec is dropped without an error.
    val used_specs = allsubspecs.filter(x => importnames.contains(x._1))
      val used_spec_map = used_specs.toMap

    //content
    val SigAndAxioms(opdefs, axiomsparams, axiomslist) = analyseSpecClassContent(speccontent)

    //classdefs -> pre data sort defs, pre tycos, pre cotycos
    val SortsOfClasses(presigtycos, predatasortdefs, classopdefs) = sortsOfClasses(classdefs)

    val extensionopdefs = List[(String, Defn)]()

    //actual parse object creation

    val parserobj = new Parse(Nil, used_spec_map, GlobalSig.empty_parsersig)
    //use all used specs seperately
    parserobj.addparserspeclistsig(used_specs.map(_._2), isuse=false)


    // Sorts are installed before the datasort definitions and before the parameter types below are
    // converted with pretypetotype, so those may refer to the new sorts.
    val (errors, sortcommentlist) = parserobj.install_presorts(presigtycos)
    if (errors.nonEmpty) throwerror(errors.mkString(", "), ZeroLocation)
    parserobj.install_datasortdefs(predatasortdefs)

    //create the presig

    val presigvars = axiomsparams.map{param =>
      print(s"param.structure: ${param.structure}") //TODO remove

      val name = param.name.value
      val pretype = typeDefToPreType(param.decltpe.getOrElse(throwerror(s"err", param)), param) //TODO own function instead of declpe.get
      val typ = parserobj.pretypetotype(pretype)

      PreSigVar(
        SymbolAndLocation(Symbol(name), param),
        typ,
        pretype,
        name.head.isUpper, //TODO correct? isofvariablesort in rename.scala
        emptyComment
      )
    }

    val presigops = analyseOpdefs(opdefs, classopdefs ::: extensionopdefs)
    val presigprocs = List[PreSigProcedure]()

    //TODO add axioms
    val presig = PreSignature(presigtycos, sortcommentlist, presigops, presigprocs, presigvars, Nil, Nil)

    val (errormsg, csignature) = parserobj.install_presignature(presig)
    if (errormsg.nonEmpty) throwerror(errormsg, ZeroLocation)

    val PreSignatureComp = testElemSpec.elemComp
    println(s"PreSignatureComp: $PreSignatureComp")
    println(s"presig: $presig")
    println(s"firstdiff: ${Basicfuns.firstdiff(presig, PreSignatureComp)}")

    presig
  }

  def importnamesFromImports(imports: List[Stat]) = {
    val importnames = imports.flatMap({
      // Only imports of the form head.{...} are accepted. For a selected head only its last name
      // counts, so predef.Predef gives Predef and is dropped, while a.b gives "b".
      case i @ q"import $head.{..$tail}" => head match {
        case name: Term.Name =>
          println(s"name: $name")
          if(name.value!="predef") Some(name.value) else None //predef is included anyway
        case Term.Select(other, name) =>
          println("select")
          if(name.value!="Predef") Some(name.value) else None //predef is included anyway
        case _ => throw throwerror("Illegal Import", head)
      }
      case i => throw throwerror("Illegal Import", i)
      })
    println(s"importnames: $importnames")

    importnames
  }

  def analyseSpec(str : String, specname : String) = {
    //TODO including constructor modifiers etc results in a parse error, is that on purpose?
    val tree = str.parse[Source].get
    // Each list is built by prepending, so imports, classdefs and extensions end up in reverse
    // source order.
    var imports = List[Stat]() //used specs
    var classdefs = List[Stat]() //classes used for datatypes/signatures in specificiation //TODO SigTyCos?
    var speccontent = List[Stat]() //contains the axioms (def axioms(...)) and operations (def op1(...), def op2(...)) //TODO def should be changed to val for performance isues?
    var extensions = List[Stat]() //TODO type for this?

    // Only the first top-level statement is examined, and it must be a package whose name, as
    // printed, equals specname exactly.
    tree.stats.headOption match {
      case Some(pkg: Pkg) =>
        if(pkg.ref.toString != specname) throwerror(s"wrong name", tree)
        //valid
        pkg.body.stats.foreach({ stat =>
          stat match {
            case specImport: Import => {
              imports = specImport :: imports
            }
            case q"..$mods class $tname[..$tparams] ..$ctorMods (...$paramss) $template" => {
              tname.value match {
                case "specification" =>
                  if(mods.nonEmpty || ctorMods.nonEmpty) throwerror(s"specification shouldn't have modifiers", tree)

                  // If a second class named specification occurs, its body replaces the first
                  // one's.
                  speccontent = template.body.stats
                case _ =>
                  //other classes
                  classdefs = stat :: classdefs
              }
            }
            case ext @ q"extension [..$tparams](...$paramss) { ..$stats }" => //TODO add all allowed types for extension, but how to print/compare stats?
              extensions = ext :: extensions
              println(s"extensions: $ext")

            case obj: Defn.Object =>
              classdefs = obj :: classdefs

            // Statements of any other kind are only printed, not rejected.
            case other =>
            println(s"Not parsed spec: $other")
          }

        })

      case _ =>
        throwerror(s"file must contain exactly one Pkg", tree)
    }

    SpecFileContent(imports, classdefs, speccontent, extensions)
  }

  def analyseSpecClassContent(stats: List[Stat]) = {
    // Every statement in the specification class must be a def; anything else raises an error.
    val defs: List[Defn.Def] = stats.map({
      case d: Defn.Def => d
      case x => throwerror(s"speccontent should only contain definitions of functions", x)
    })

    val (axiomdefs, opdefs) = defs.partition({
      case d: Defn.Def if d.name.value == "axioms" => true
      case _ => false
    })
    println(s"axiomdefs: $axiomdefs")
    println(s"opdefs: $opdefs")

    // There must be exactly one def named axioms. With none or with several an error is raised;
    // its parameter lists, flattened, become the signature variables.
    val (axiomsparams, rawaxioms) = axiomdefs match {//TODO error here
      case List(d: Defn.Def) => (d.paramss.flatten, d.body)
      case Nil => throwerror(s"No axiom found", ZeroLocation) //TODO ZeroLocation not ideal
      case x =>
        println(s"illegal axiom:  ${x.structure}" ) //TODO use structure for all errors
        throwerror(s"illegal axiom definition", ZeroLocation)
    }

    SigAndAxioms(opdefs, axiomsparams, rawaxioms)
  }

  //an op of a class takes the class's sort first, then the parameters of all parameter lists
  def analyseOpdefs(opdefs : List[Defn], classopdefs: List[(String, Defn)]) : List[PreSigOp] =
    (opdefs.map(Option.empty[String] -> _) ::: classopdefs.map(x => Some(x._1) -> x._2)).map({
      case (sortname, d: Defn.Def) =>
        val restype = d.decltpe.getOrElse(throwerror(s"operation is missing result type", d))
        val paramtypes = d.paramss.flatten.map(p => p.decltpe.getOrElse(throwerror(s"parameter is missing type", p)))
        val argpretypes = sortname.map(sort => typeDefToPreType(Type.Name(sort), d)).toList ::: paramtypes.map(typ => typeDefToPreType(typ, typ))
        val respretype = typeDefToPreType(restype, restype)
        PreSigOp(SymbolAndLocation(Symbol(d.name.value), d.name), if (argpretypes.isEmpty) respretype else PreFunTy(argpretypes, respretype), emptyComment)
    })

  def sortsOfClasses(classdefs : List[Stat]) : SortsOfClasses = {

    /*
    types:
    * Definitions that extend a sealed abstract class are cases of an algebraic, an explicit cotype
    * Non-sealed abstract classes are normal SigTyCous
    * sealed abstract classes are for "mod_extending" class|SigTyCou, so not allowed (?)
    * Class without extensions is normal SigTyCou

    a class is
    1. SigTyCou
      * abstract
      * normal
    2. AlgebraicExCout
      * case extending
      * extended
      * object extended + case class extended
    3. Cotype
      * has no explicit definition

    borth algebraics and cotypes are datasortdefs
    */

    //things to get:
    //* PreSigTyCo
    //* opdefs: PreSigOp (cotypes) -> need a var, usually called s
    //* DataSortDefs

    println(s"classdefs:$classdefs")

    classdefs.foreach(s => {
      println(s.structure)
    })

    //without extension
    var classopdefs = List[(String, Defn)]()

    var sigTyCos = List[PreSigTyCo]()

    var caseClassesExt = List[Defn.Class]()
    var caseClasses = List[Defn.Class]()
    var caseObjectsExt = List[Defn.Object]()

    var datasorts = List[PreDatasortdef]()

    classdefs.foreach {
      case cls: Defn.Class =>
        // Classes with type parameters are rejected.
        if (cls.tparamClause.values.nonEmpty) throwerror(s"CLass shouldn't have type params", cls)

      val hasAbstract = cls.mods.exists(_.is[Mod.Abstract])

      val hasSealed = cls.mods.exists(_.is[Mod.Sealed])

      val hasCase = cls.mods.exists(_.is[Mod.Case])

      val hasExtending = cls.templ.inits.nonEmpty

      // A case class is a constructor of its own name, whose selectors are the constructor parameters
      // in order, of the datasort that it extends, or else of a datasort of its own name.
      if (hasCase) {
        if (hasExtending) caseClassesExt = cls :: caseClassesExt else caseClasses = cls :: caseClasses
        val selectors = cls.ctor.paramClauses.flatMap(_.values).map{ p =>
            // Every constructor parameter needs a declared type, or an error is raised at that
            // parameter.
            val typ = p.decltpe.getOrElse(throwerror(s"class is missing type", p))

            constructPreSelector(SymbolAndLocation(Symbol(p.name.value), p.name), typ) //TODO opertation; that get is only ok as long as i ignore functions
        }.toList

        println(s"selectors: $selectors")

        datasorts = addPreConstructorDef(cls, cls.templ.inits, constructPreConstructordef(cls, cls.name.value, selectors), datasorts)
      } else if (hasAbstract) {
        // Sealed and non-sealed abstract classes both give a plain sort with no parameters.
        if(hasSealed) {
          sigTyCos = constructPreSigTyCo(cls.name.value) :: sigTyCos
        } else {
          //Normal SigTyCo
          sigTyCos = constructPreSigTyCo(cls.name.value) :: sigTyCos
        }
      } else {
        // A class that is neither case nor abstract is rejected.
        throwerror(s"Invalid class modifiers", cls)
      }
      case obj: Defn.Object => //case object, filter after case object with extend
        println(obj)
        val hasCase = obj.mods.exists(_.is[Mod.Case])
        val hasExtending = obj.templ.inits.nonEmpty
        // Only case objects that extend something are accepted; every other object raises an
        // error.
        if(hasCase && hasExtending) {
          caseObjectsExt = obj :: caseObjectsExt
          datasorts = addPreConstructorDef(obj, obj.templ.inits, constructPreConstructordef(obj, obj.name.value, Nil), datasorts)
        } else {
          throwerror(s"Invalid object modifiers", obj)
        }
      case x =>
        throwerror(s"No class definition found", x)
    }

    SortsOfClasses(sigTyCos, datasorts, classopdefs )
  }

  def constructPreSigTyCos(sortnames : List[String]) = {
    sortnames.map(sortname => PreSigTyCo(SymbolAndLocation(Symbol(sortname), ZeroLocation), List(), emptyComment))
 }

  /**
   * Sorts made here carry ZeroLocation and an empty comment, so errors about them have no source
   * position.
   */
  def constructPreSigTyCo(sortname : String) = PreSigTyCo(SymbolAndLocation(Symbol(sortname), ZeroLocation), List(), emptyComment)

  def constructPreSelector(sym_Loc: SymbolAndLocation, typ : scala.meta.Type) = PreSelector(sym_Loc, typeDefToPreType(typ, typ), 1, emptyComment)
  
  /**
   * The constructor keeps the class tree as its location.
   */
  def constructPreConstructordef(tr : Tree, name : String, selectors : List[PreSelector]) = PreConstructorDef(SymbolAndLocation(Symbol(name), tr), selectors, 0, emptyComment, Option.empty) //in Kodierung always None?

  def constructPreDatasortDef(tr : Tree, sortname : String, preConstructorDefs : List[PreConstructorDef]) = PreDatasortdef(PreTyCo(SymbolAndLocation(Symbol(sortname), tr), 0), Nil, preConstructorDefs, emptyComment, false)

  //puts the constructor in front of those of the datasort that its first extended class names, else of one of its own name
  def addPreConstructorDef(tr : Tree, inits : List[Init], constructor : PreConstructorDef, datasorts : List[PreDatasortdef]) = {
    val sortname = inits.headOption.fold(constructor.sym.sym.name)(_.tpe.syntax)
    datasorts.find(_.tyco.sym.sym.name == sortname) match {
      case Some(d) => datasorts.map(x => if (x eq d) d.copy(constructors = constructor :: d.constructors) else x)
      case None => constructPreDatasortDef(tr, sortname, List(constructor)) :: datasorts
    }
  }

}
