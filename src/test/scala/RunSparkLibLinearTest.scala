import java.io.ByteArrayOutputStream
import java.nio.file.{Files, Paths}

import org.junit.Assert.assertEquals
import org.junit.Test

class RunSparkLibLinearTest {

  // Points of the i-th label at the i-th unit vector: a linear model with no bias term separates them.
  def points(labels: String*): String = labels.zipWithIndex.map { case (y, i) => s"$y ${i + 1}:1\n" }.mkString * 5

  def run(main: Array[String] => Unit, files: (String, String)*): String = {
    for ((path, text) <- files) {
      Files.createDirectories(Paths.get(path).getParent)
      Files.write(Paths.get(path), text.getBytes)
    }
    System.setProperty("spark.master", "local[2]")
    val out = new ByteArrayOutputStream
    Console.withOut(out)(main(Array()))
    out.toString.trim
  }

  @Test def susy(): Unit = assertEquals("accuracy =     1.0000", run(RunSparkLibLinearSusy.main,
    "data/susy_train" -> points("0", "1"), "data/susy_test" -> points("0", "1")))

  @Test def susyEmptyTestSet(): Unit = assertEquals("accuracy =        NaN", run(RunSparkLibLinearSusy.main,
    "data/susy_train" -> points("0", "1"), "data/susy_test" -> ""))

  @Test def epsilon(): Unit = assertEquals("accuracy =     1.0000", run(RunSparkLibLinearEpsilon.main,
    "data/epsilon_normalized" -> points("-1", "1"), "data/epsilon_normalized.t" -> points("-1", "1")))

  @Test def mnist8m(): Unit = assertEquals("accuracy =     1.0000", run(RunSparkLibLinearMNIST8M.main,
    "data/mnist8m/mnist8m.scale" -> points("0", "1", "2"), "data/mnist8m/mnist.scale.t" -> points("0", "1", "2")))

  // Ten label-1 points lie in the label-0 region: TP = 10, FN = 10, FP = 0, TN = 10.
  @Test def airlines(): Unit = assertEquals(
    "precision =       1.00, recall =       0.50, F1 =       0.67, accuracy =       0.67",
    run(RunSparkLibLinearAirlines.main, "data/airlines_1987_to_2008_train90" -> points("0", "1"),
      "data/airlines_1987_to_2008_test90" -> (points("0", "1") + points("1")) * 2))
}
