/*
 * Its axioms parameters give the variables that testElemSpec expects.
 */
package elem

import predef._

abstract class Elem

class specification {
  def axioms(a: Elem, b: Elem, c: Elem): AxiomList = List()
}
