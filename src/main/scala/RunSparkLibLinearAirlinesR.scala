import breeze.numerics.abs
import org.apache.log4j.{Level, Logger}
import org.apache.spark.{SparkConf, SparkContext}
import tw.edu.ntu.csie.liblinear._

object RunSparkLibLinearAirlinesR {

  def main(args: Array[String]) {

    // turn off log messages
    Logger.getLogger("org").setLevel(Level.OFF)
    Logger.getLogger("akka").setLevel(Level.OFF)

    // set up environment
    val conf = new SparkConf()
      .setAppName("[SparkLIBLINEAR][Airlines regression]")
    val sc = new SparkContext(conf)

    // load training data
    val data = Utils.loadLibSVMData(sc,
      "hdfs://namenode.example:9000/user/analyst/rdata/airlines/1987_to_2008_DepDelay__train90_onefile")

    // compute the weight for each point inversely proportional to its occurrence frequency
    val y_count = data.map(x => (x.y, 1))
      .reduceByKey((a, b) => a + b)
      .collectAsMap()
    // Each distinct delay value counts as its own class, so a value seen 50 times, when the rarest
    // is seen once, is scaled by 1/50.
    val y_count_min: Double = y_count.minBy(r => r._2)._2
    val trainData = data.map { x =>
      val xv = x.value
      for (i <- 0 until x.value.length)
        xv(i) *= (y_count_min / y_count(x.y))
      new DataPoint(x.index, xv, x.y)
    }.cache()

    // train the model
    val model = SparkLiblinear.train(trainData, "-s 0 -c 1.0")

    // load testing data
    val testData = Utils.loadLibSVMData(sc,
      "hdfs://namenode.example:9000/user/analyst/rdata/airlines/1987_to_2008_DepDelay__test90")

    // predict
    val labelAndPreds = testData.map { point =>
      val prediction = model.predict(point)
      (point.y, prediction)
    }

    // The sum is a Double, so an empty test set gives 0.0 / 0, which is NaN.
    val mae = labelAndPreds.map(r => abs(r._1 - r._2)).sum / testData.count()

    println(f"mae = $mae%10.2f")

    // stop the spark context
    sc.stop

  }

}
