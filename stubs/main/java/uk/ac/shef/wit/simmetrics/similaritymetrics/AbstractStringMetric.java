// Stand-in for the old SimMetrics library's base metric (no registry serves it).
package uk.ac.shef.wit.simmetrics.similaritymetrics;

public abstract class AbstractStringMetric {

    public abstract float getSimilarity(String string1, String string2);
}
