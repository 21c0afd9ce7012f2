// Stand-in for the old SimMetrics library's MongeElkan (no registry serves it): Smith-Waterman-Gotoh
// of simmetrics-core on whitespace tokens, one-sided like the old library (simmetrics-core's own
// Monge-Elkan takes the geometric mean of both sides, so a first name alone would not find a person).
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.simmetrics.StringMetric;
import org.simmetrics.metrics.SmithWatermanGotoh;

public class MongeElkan extends AbstractStringMetric {

    private final StringMetric metric = new SmithWatermanGotoh();

    /**
     * The mean, over the tokens of string1, of each token's best score against the tokens of
     * string2.
     */
    @Override
    public float getSimilarity(String string1, String string2) {
        final String[] tokens1 = string1.trim().split("\\s+");
        final String[] tokens2 = string2.trim().split("\\s+");
        float sum = 0;
        for (String token1 : tokens1) {
            float best = 0;
            for (String token2 : tokens2) {
                best = Math.max(best, metric.compare(token1, token2));
            }
            sum += best;
        }
        return sum / tokens1.length;
    }
}
