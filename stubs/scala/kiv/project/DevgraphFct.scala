// Stand-in for the prover's development graph, read from a text file devgraph in the current
// project directory, one spec a line: "name: the specs it uses | the sorts it declares".
package kiv.project

import kiv.fileio.file

case class Spec(sorts: List[Symbol])

class Devgraph(uses: Map[String, List[String]], sorts: Map[String, List[Symbol]]) {
  private def below(name: String): List[String] = {
    val direct = uses.getOrElse(name, Nil)
    (direct ++ direct.flatMap(below)).distinct
  }

  // every spec below name, each with its sorts and those of all specs below it
  def getokdevspecs(name: String): List[(String, Spec)] =
    below(name).map(sub => sub -> Spec((sub :: below(sub)).flatMap(sorts.getOrElse(_, Nil)).distinct))

  def devallusersof(name: String): List[String] = uses.keys.filter(below(_).contains(name)).toList
}

object DevgraphFct {
  def load_devgraph_til_ok(): Devgraph = {
    def words(s: String) = s.trim.split("\\s+").filter(_.nonEmpty).toList
    val specs = file.read_file_into_string("devgraph").linesIterator.filter(_.trim.nonEmpty).map { line =>
      val Array(name, used, declared) = line.split("[:|]", -1)
      (name.trim, words(used), words(declared).map(Symbol(_)))
    }.toList
    new Devgraph(specs.map(s => s._1 -> s._2).toMap, specs.map(s => s._1 -> s._3).toMap)
  }
}
