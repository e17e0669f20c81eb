/*
 * Checks each program's main end to end: small LIBSVM-format training and test files are written,
 * main runs on a local Spark master with its console output captured, and the trimmed output is
 * compared with the expected metric line. The run helper writes every file before it calls main.
 * The airlinesR case first starts a one-node HDFS on port 9000 behind a static host mapping, then
 * shuts it down.
 */
import java.io.ByteArrayOutputStream

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.Path
import org.apache.hadoop.hdfs.MiniDFSCluster
import org.apache.hadoop.net.NetUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class RunSparkLibLinearTest {

  // Points of the i-th label at the i-th unit vector: a linear model with no bias term separates them.
  def points(labels: String*): String = labels.zipWithIndex.map { case (y, i) => s"$y ${i + 1}:1\n" }.mkString * 5

  def run(main: Array[String] => Unit, files: (String, String)*): String = {
    for ((path, text) <- files) {
      val out = new Path(path).getFileSystem(new Configuration).create(new Path(path))
      try out.write(text.getBytes) finally out.close()
    }
    // This is set before main runs, so Spark runs in-process with two threads.
    System.setProperty("spark.master", "local[2]")
    val out = new ByteArrayOutputStream
    // Console.withOut redirects only Scala's Console, so this captures println output but not
    // writes that go straight to System.out.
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

  // A one-node HDFS stands in for the cluster. Delays 8 and 16 lie in the regions of 5 and 20:
  // MAE = (5 * 3 + 5 * 4) / 20.
  @Test def airlinesR(): Unit = {
    NetUtils.addStaticResolution("namenode.example", "127.0.0.1")
    // This port must match the one in dir.
    val cluster = new MiniDFSCluster.Builder(new Configuration).nameNodePort(9000).build()
    val dir = "hdfs://namenode.example:9000/user/analyst/rdata/airlines/1987_to_2008_DepDelay__"
    // The finally block shuts the cluster down even when the assertion fails.
    try assertEquals("mae =       1.75", run(RunSparkLibLinearAirlinesR.main,
      dir + "train90_onefile" -> points("5", "20"), dir + "test90" -> (points("5", "20") + points("8", "16"))))
    finally cluster.shutdown()
  }
}
