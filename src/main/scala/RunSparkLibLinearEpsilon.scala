import org.apache.log4j.Logger
import org.apache.log4j.Level
// spark
import org.apache.spark.SparkConf
import org.apache.spark.SparkContext
import org.apache.spark.SparkContext._
// liblinear
import tw.edu.ntu.csie.liblinear._

object RunSparkLibLinearEpsilon {
	def main(args: Array[String]) {
		Logger.getLogger("org").setLevel(Level.OFF)
        Logger.getLogger("akka").setLevel(Level.OFF)

        val conf = new SparkConf().setAppName("[SparkLIBLINEAR] Epsilon")
        val sc = new SparkContext(conf)

        val data = Utils.loadLibSVMData(sc, "data/epsilon_normalized")
        // calculate the number of instance for each class label
        val y_count = data.map(x => (x.y, 1)).reduceByKey(_+_).collectAsMap()
        // Typed as Double so the ratio below divides in floating point; Int division would turn
        // every larger class's factor into 0.
        val y_count_min: Double = y_count.minBy(_._2)._2

        // scale each instance by the smallest class count over the count of its own class
        val trainData = data.map(x => {
			val xv: Array[Double] = x.value
			// Each value is multiplied by smallest count over own class count, e.g. 100 and 400
			// give 0.25, while the smallest class keeps 1.0.
			for (i <- 0 until x.value.size) xv(i) *= y_count_min / y_count(x.y)
            new DataPoint(x.index, xv, x.y)
        })

        val model = SparkLiblinear.train(trainData, "-s 2 -c 1.0")

		// load testing data
        val testData = Utils.loadLibSVMData(sc, "data/epsilon_normalized.t")
        // model prediction
        val labelAndPreds = testData.map { point =>
            val prediction = model.predict(point)
            (point.y, prediction)
        }
        
		// print prediction score
        val accuracy = labelAndPreds.filter(r => r._1 == r._2).count.toDouble / testData.count
        println("accuracy = %10.4f".format(accuracy))

        sc.stop()
	}
}
