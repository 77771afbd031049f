// Stand-in for the prover's file I/O: just the reading and directory change that kiv.scalaparse calls.
package kiv.fileio

import java.nio.file.{Files, Path, Paths}

import kiv.util.GlobalOptions

object file {
  private var current = Paths.get(".")

  // A name starting with ? lies below the projects directory, any other relative name below the
  // directory that cd set last; both \ and / separate folders.
  private def path(name: String): Path = {
    val plain = name.replace('\\', '/')
    if (plain.startsWith("?")) Paths.get(GlobalOptions.kiv_projects_directory, plain.drop(1))
    else current.resolve(plain)
  }

  def cd(dir: String): Unit = current = path(dir)

  def read_file_into_string(name: String): String = Files.readString(path(name))
}
