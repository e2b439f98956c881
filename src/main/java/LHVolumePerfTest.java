/*
 * Turns per-volume counters into per-interval deltas and rates. Each computeMeasures call runs
 * collectMetrics and takes the table of twelve-value lists stored under reportingName in
 * volumeHashtable. For every volume key it subtracts the list kept from the previous call using
 * getDiff, then reports the twelve results with addNewMeasure. A call made while prevhash is still
 * empty has nothing to subtract, so each key reports twelve -5 values. After the loop the current
 * table is kept in prevhash for the next call, and rates divide by timeSinceLastTest.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

class LHVolumePerfTest extends LHStorageBase {

    /**
     * Snapshot of the previous call's volume table, keyed by the same volume strings as the
     * current one; while it is empty, computeMeasures emits placeholders instead of deltas.
     */
    public Hashtable prevhash = new Hashtable();

    public LHVolumePerfTest(String[] argVal) {
        super(argVal);
        // Twelve matches the twelve Doubles read from each volume list and the twelve values added
        // per key in computeMeasures.
        setMeasureCount(12);
        isNewDynamicInfoTest = true;
    }

    public static void main(String argVal[]) {
        // Runs a single collection; with prevhash still empty, any volumes found report only -5
        // values, and the empty Hashtable argument is never read by computeMeasures.
        LHVolumePerfTest volPerf = new LHVolumePerfTest(argVal);
        try {
            volPerf.computeMeasures(new Hashtable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void computeMeasures(Hashtable htable) {
        try {
                collectMetrics();
                // Each value in this table must be an ArrayList of at least twelve Doubles in a
                // fixed order; a missing entry for reportingName or an empty table ends the call
                // before prevhash is touched, so the next call still diffs against the last
                // snapshot that had data.
                Hashtable volumeHashTable = (Hashtable) this.volumeHashtable.get(reportingName);

                System.err.println(" [LHVolumePerfTest]reporting name:" + reportingName + " targetHost:::" + targetHost + "Current Time::" + new Date().toString() + "volumeHashTable::" + volumeHashTable);

                if (volumeHashTable == null || volumeHashTable.size() == 0) {
                    return;
                }

                if (volumeHashTable != null && volumeHashTable.size() > 0) {
                    Enumeration keys = volumeHashTable.keys();
                    while (keys.hasMoreElements()) {
                        ArrayList prvTestList;
                        ArrayList currTestList;
                        String info = (String) keys.nextElement();

                        // A non-empty prevhash means deltas can be computed; otherwise the else
                        // branch emits placeholders for every key.
                        if (prevhash != null && prevhash.size() > 0) {
                            prvTestList = (ArrayList) prevhash.get(info);
                            currTestList = (ArrayList) volumeHashTable.get(info);

                            // A volume absent from the previous snapshot gets no measure this
                            // call; because prevhash is replaced after the loop, it is diffed from
                            // the next call on.
                            if (prvTestList == null) {
                                continue;
                            }

                            // Positions 0 through 11 in both lists must hold the same counters; a
                            // list shorter than twelve or a non-Double element throws, and the
                            // outer catch abandons the rest of the loop with prevhash left at its
                            // older value, though keys already handled have been reported.
                            double diskReads = ((Double) currTestList.get(0)).doubleValue();
                            double diskWrites = ((Double) currTestList.get(1)).doubleValue();
                            double diskTransfers = ((Double) currTestList.get(2)).doubleValue();
                            double numOfMMapSegments = ((Double) currTestList.get(3)).doubleValue();
                            double numOffreeSegments = ((Double) currTestList.get(4)).doubleValue();
                            double numOfMMapedSegs = ((Double) currTestList.get(5)).doubleValue();
                            double segmentBlkReadsInMB = ((Double) currTestList.get(6)).doubleValue();
                            double segmentBlkReadsPerSec = ((Double) currTestList.get(7)).doubleValue();
                            double discReadsInMB = ((Double) currTestList.get(8)).doubleValue();
                            double discWritesInMB = ((Double) currTestList.get(9)).doubleValue();
                            double numOffsPending = ((Double) currTestList.get(10)).doubleValue();
                            double fsBlkReadsInMB = ((Double) currTestList.get(11)).doubleValue();
                            
                            double prdiskReads = ((Double) prvTestList.get(0)).doubleValue();
                            double prdiskWrites = ((Double) prvTestList.get(1)).doubleValue();
                            double prdiskTransfers = ((Double) prvTestList.get(2)).doubleValue();
                            double prnumOfMMapSegments = ((Double) prvTestList.get(3)).doubleValue();
                            double prnumOffreeSegments = ((Double) prvTestList.get(4)).doubleValue();
                            double prnumOfMMapedSegs = ((Double) prvTestList.get(5)).doubleValue();
                            double prsegmentBlkReadsInMB = ((Double) prvTestList.get(6)).doubleValue();
                            double prsegmentBlkReadsPerSec = ((Double) prvTestList.get(7)).doubleValue();
                            double prdiscReadsInMB = ((Double) prvTestList.get(8)).doubleValue();
                            double prdiscWritesInMB = ((Double) prvTestList.get(9)).doubleValue();
                            double prnumOffsPending = ((Double) prvTestList.get(10)).doubleValue();
                            double prfsBlkReadsInMB = ((Double) prvTestList.get(11)).doubleValue();

                            // Assign the measure values
                            diskReads = getDiff(diskReads, prdiskReads, false, false);
                            diskWrites = getDiff(diskWrites, prdiskWrites, false, false);
                            diskTransfers = getDiff(diskTransfers, prdiskTransfers, false, false);
                            numOfMMapSegments = getDiff(numOfMMapSegments, prnumOfMMapSegments, false, false);
                            numOffreeSegments = getDiff(numOffreeSegments, prnumOffreeSegments, false, false);
                            numOfMMapedSegs = getDiff(numOfMMapedSegs, prnumOfMMapedSegs, false, false);
                            // Only the four calls passing isRate true are divided by
                            // timeSinceLastTest; for example a counter going from 200 to 500 over
                            // 60 gives 300 / 60 = 5, while the other eight report the raw
                            // difference 300.
                            segmentBlkReadsInMB = getDiff(segmentBlkReadsInMB, prsegmentBlkReadsInMB, false, true);
                            segmentBlkReadsPerSec = getDiff(segmentBlkReadsPerSec, prsegmentBlkReadsPerSec, false, true);
                            discReadsInMB = getDiff(discReadsInMB, prdiscReadsInMB, false, true);
                            discWritesInMB = getDiff(discWritesInMB, prdiscWritesInMB, false, false);
                            numOffsPending = getDiff(numOffsPending, prnumOffsPending, false, false);
                            fsBlkReadsInMB = getDiff(fsBlkReadsInMB, prfsBlkReadsInMB, false, true);

                            ArrayList measureValuesList = new ArrayList();
                            measureValuesList.add(new Double(diskReads));
                            measureValuesList.add(new Double(diskWrites));
                            measureValuesList.add(new Double(diskTransfers));
                            measureValuesList.add(new Double(numOfMMapSegments));
                            measureValuesList.add(new Double(numOffreeSegments));
                            measureValuesList.add(new Double(numOfMMapedSegs));
                            measureValuesList.add(new Double(segmentBlkReadsInMB));
                            measureValuesList.add(new Double(segmentBlkReadsPerSec));
                            measureValuesList.add(new Double(discReadsInMB));
                            measureValuesList.add(new Double(discWritesInMB));
                            measureValuesList.add(new Double(numOffsPending));
                            measureValuesList.add(new Double(fsBlkReadsInMB));
                            
                            System.out.println("[LHVolumePerfTest]info====>" + info + "  MeasureList===>" + measureValuesList);

                            addNewMeasure(info, measureValuesList);
                        } else {
                            // -5 is the value getDiff returns when it cannot form a delta, so each
                            // volume's first sample carries that value rather than zero.
                            ArrayList measureValuesList = new ArrayList();
                            measureValuesList.add(new Double(-5.000d));
                            measureValuesList.add(new Double(-5.000d));
                            measureValuesList.add(new Double(-5.000d));
                            measureValuesList.add(new Double(-5.000d));
                            measureValuesList.add(new Double(-5.000d));
                            measureValuesList.add(new Double(-5.000d));
                            measureValuesList.add(new Double(-5.000d));
                            measureValuesList.add(new Double(-5.000d));
                            measureValuesList.add(new Double(-5.000d));
                            measureValuesList.add(new Double(-5.000d));
                            measureValuesList.add(new Double(-5.000d));
                            measureValuesList.add(new Double(-5.000d));
                            System.out.println("[LHVolumePerfTest] info==>" + info + " valueList====>" + measureValuesList);
                            addNewMeasure(info, measureValuesList);
                        }

                    }
                    // Hashtable.clone copies the key-to-list mapping but not the lists themselves,
                    // so the stored lists are the objects this call read; taking the snapshot
                    // after the loop means every key above was compared with the older one.
                    prevhash = (Hashtable) volumeHashTable.clone();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns value minus preValue, or -5 if either input is negative. isMB divides a positive
     * delta by 1048576, and isRate divides a non-negative delta by timeSinceLastTest when that is
     * above zero; a negative delta, such as 100 after 200, comes back as -100 untouched. With isMB
     * false, as at every call above, results stay in the counters' own units.
     */
    private double getDiff(double value, double preValue, boolean isMB, boolean isRate) {
        double retVal = -5.0;
        if (value < 0 || preValue < 0) {
            return retVal;
        }
        retVal = value - preValue;
        if (retVal > 0 && isMB) {
            retVal = retVal / 1048576.0; // 1MB = 1048576
        }
        if (timeSinceLastTest > 0 && retVal >= 0 && isRate == true) {
            retVal = retVal / (double) timeSinceLastTest;
        }
        return retVal;
    }

    private double getValue(String valstr) {
        if (valstr == null) {
            return -5d;
        }
        double val = -5d;
        try {
            val = Double.parseDouble(valstr);
        } catch (Exception e) {
            return -5d;
        }
        return val;
    }
}
