/*
 * Trains a linear classifier on LibSVM-format airline data and prints test-set precision, recall,
 * F1 and accuracy. Training feature values are first scaled by label frequency; test predictions
 * are then paired with their labels and reduced to four confusion counts that feed the metrics.
 */
import org.apache.log4j.{Level, Logger}
import org.apache.spark.{SparkConf, SparkContext}
import tw.edu.ntu.csie.liblinear._

object RunSparkLibLinearAirlines {

  def main(args: Array[String]) {

    // turn off log messages
    Logger.getLogger("org").setLevel(Level.OFF)
    Logger.getLogger("akka").setLevel(Level.OFF)

    // set up environment
    val conf = new SparkConf()
      .setAppName("[SparkLIBLINEAR][Airlines classification]")
    val sc = new SparkContext(conf)

    // load training data
    val data = Utils.loadLibSVMData(sc, "data/airlines_1987_to_2008_train90")

    // compute the weight for each point inversely proportional to its occurrence frequency
    val y_count = data.map(x => (x.y, 1))
      .reduceByKey((a, b) => a + b)
      .collectAsMap()
    val y_count_min: Double = y_count.minBy(r => r._2)._2
    val trainData = data.map { x =>
      val xv = x.value
      for (i <- 0 until x.value.length)
        // With 900 label-0 and 100 label-1 points, label-0 values are multiplied by 100/900 ≈
        // 0.111 and label-1 values stay unchanged.
        xv(i) *= (y_count_min / y_count(x.y))
      new DataPoint(x.index, xv, x.y)
    }.cache()

    // train the model
    val model = SparkLiblinear.train(
      trainData, "-s 2 -c 1.0 -e 1e-5")

    // load testing data
    val testData = Utils.loadLibSVMData(sc, "data/airlines_1987_to_2008_test90")

    // predict
    val labelAndPreds = testData.map { point =>
      val prediction = model.predict(point)
      (point.y, prediction)
    }.cache()

    // Labels and predictions are read as 0/1 integers; 1 ^ v flips the bit, so a pair (1, 0) adds
    // 1 only to FN.
    val TP = labelAndPreds.map(r => r._1.toInt & r._2.toInt).sum
    val FN = labelAndPreds.map(r => r._1.toInt & (1 ^ r._2.toInt)).sum
    val FP = labelAndPreds.map(r => (1 ^ r._1.toInt) & r._2.toInt).sum
    val TN = labelAndPreds.map(r => (1 ^ r._1.toInt) & (1 ^ r._2.toInt)).sum

    val accuracy = labelAndPreds.filter(r => r._1 == r._2).count.toDouble / testData.count()
    // eps keeps the ratios finite when a count is zero, so with no predicted positives precision
    // comes out as 0 rather than NaN.
    val eps = 1.0e-8
    val rec = TP / (TP + FN + eps)
    val prec = TP / (TP + FP + eps)
    val F1 = 2.0 * (rec * prec) / (rec + prec + eps)
    val spec = TN / (FP + TN + eps)
    val acc = (TP + TN) / (TP + FN + FP + TN)

    println(f"precision = $prec%10.2f, recall = $rec%10.2f, F1 = $F1%10.2f, accuracy = $acc%10.2f")

    // stop the spark context
    sc.stop

  }

}
