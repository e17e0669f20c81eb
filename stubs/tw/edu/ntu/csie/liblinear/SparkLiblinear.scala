// Stands in for Spark LIBLINEAR, which no registry serves: the members that the programs call, handing
// option parsing, training and prediction to the LIBLINEAR Java port (de.bwaldvogel:liblinear).
package tw.edu.ntu.csie.liblinear

import de.bwaldvogel.liblinear.{Feature, FeatureNode, Linear, Model, Problem, Train}
import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD

case class DataPoint(index: Array[Int], value: Array[Double], y: Double) {
  def features: Array[Feature] = index.zip(value).map { case (i, v) => new FeatureNode(i, v): Feature }
}

object Utils {
  // LIBSVM lines: "label idx:val idx:val ...", indices one-based.
  def loadLibSVMData(sc: SparkContext, path: String): RDD[DataPoint] = sc.textFile(path).map { line =>
    val tokens = line.trim.split("\\s+")
    val pairs = tokens.tail.map(_.split(':'))
    DataPoint(pairs.map(_(0).toInt), pairs.map(_(1).toDouble), tokens.head.toDouble)
  }
}

class LiblinearModel(model: Model) extends Serializable {
  def predict(point: DataPoint): Double = Linear.predict(model, point.features)
}

object SparkLiblinear {
  // options as LIBLINEAR's command line takes them, e.g. "-s 2 -c 1.0 -e 1e-5"
  def train(data: RDD[DataPoint], options: String): LiblinearModel = {
    val parsed = new Train
    parsed.parse_command_line(options.trim.split("\\s+") :+ "training-data")
    val points = data.collect()
    val problem = new Problem
    problem.l = points.length
    problem.n = (points.flatMap(_.index) :+ 0).max
    problem.x = points.map(_.features)
    problem.y = points.map(_.y)
    problem.bias = -1 // no bias term: the programs pass no -B
    Linear.disableDebugOutput()
    new LiblinearModel(Linear.train(problem, parsed.getParameter))
  }
}
