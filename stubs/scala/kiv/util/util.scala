// Stand-in for the prover's utilities: just the members that kiv.scalaparse calls.
package kiv.util

object GlobalOptions {
  var kiv_projects_directory = "."

  def set_kiv_projects_directory(dir: String): Unit = kiv_projects_directory = dir
}

object Primitive {
  def disjoint[A](l1: List[A], l2: List[A]): Boolean = !l1.exists(l2.contains)

  def remove[A](x: A, l: List[A]): List[A] = l.filterNot(_ == x)
}

object Basicfuns {
  // None when a and b are equal, else the first pair of parts that differ, walking case classes
  // (lists among them) field by field in order.
  def firstdiff(a: Any, b: Any): Option[(Any, Any)] = (a, b) match {
    case _ if a == b => None
    case (x: Product, y: Product) if x.productPrefix == y.productPrefix && x.productArity == y.productArity =>
      x.productIterator.zip(y.productIterator).flatMap { case (u, v) => firstdiff(u, v) }.nextOption().orElse(Some((a, b)))
    case _ => Some((a, b))
  }
}
