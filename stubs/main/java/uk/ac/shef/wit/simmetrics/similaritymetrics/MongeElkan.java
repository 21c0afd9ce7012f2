// Stand-in for the old SimMetrics library's MongeElkan (no registry serves it): hands on to
// simmetrics-core's Monge-Elkan metric (whitespace tokens, Smith-Waterman-Gotoh inside).
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.simmetrics.StringMetric;
import org.simmetrics.metrics.StringMetrics;

public class MongeElkan extends AbstractStringMetric {

    private final StringMetric metric = StringMetrics.mongeElkan();

    @Override
    public float getSimilarity(String string1, String string2) {
        return metric.compare(string1, string2);
    }
}
