/*
 * Trains a LIBLINEAR classifier on Spark from a LibSVM training file, shrinking the features of
 * more common labels, then prints its accuracy on a test file.
 */
import org.apache.log4j.Logger
import org.apache.log4j.Level
import org.apache.spark.SparkConf
import org.apache.spark.SparkContext
import org.apache.spark.SparkContext._

import tw.edu.ntu.csie.liblinear._

object RunSparkLibLinearSusy {
	def main(args: Array[String]) {
		// Turning off Spark and Akka logging leaves the accuracy line as the main console output.
		Logger.getLogger("org").setLevel(Level.OFF)
		Logger.getLogger("akka").setLevel(Level.OFF)

		val conf = new SparkConf().setAppName("[SparkLIBLINEAR] Susy")
		val sc = new SparkContext(conf)

		val data = Utils.loadLibSVMData(sc, "data/susy_train")

		// Count points per label and scale each point's features by smallest count / own label count
		val y_count = data.map(x => (x.y, 1)).reduceByKey(_ + _).collectAsMap()
		val y_count_min: Double = y_count.minBy(_._2)._2
		val trainData = data.map(x => {
			val xv = x.value
			for (i <- 0 until x.value.length) {
				// With 3000 points of one label and 1000 of another, the larger label's features
				// are multiplied by 1000/3000, about 0.33, and the smaller label's by 1.0.
				xv(i) = xv(i) * (y_count_min / y_count(x.y))
			}
			new DataPoint(x.index, xv, x.y)
		})

		val model = SparkLiblinear.train(trainData, "-s 2 -c 1.0")

		val testData = Utils.loadLibSVMData(sc, "data/susy_test")
		val labelAndPreds = testData.map { point =>
			val prediction = model.predict(point)
			(point.y, prediction)
		}
		// Only exact label matches count as correct, so 900 matches out of 1000 test points prints
		// 0.9000.
		val accuracy = labelAndPreds.filter(r => r._1 == r._2).count.toDouble / testData.count()
		println("accuracy = %10.4f".format(accuracy))

		sc.stop()
	}
}
