package com.melvitra.contacts.utils;

import java.util.List;

public final class BucketSizeUtil {

    public static int getBucketSize(int contactsListSize){
        // About a seventh of the list, never below 1: 20 gives 2, 6 gives 1.
        int bucketSize = contactsListSize / 7;
        return bucketSize > 0? bucketSize : 1;
    }

    public static int getSmallerBucketSize(int bucketSize, int contactsListSize, int threadNr){
        // Equals contactsListSize - threadNr, never below 1. Size 20 with threadNr 18 gives 2.
        int bucketSizeSmall = bucketSize - ( (threadNr+bucketSize) -contactsListSize );
        return bucketSizeSmall > 0 ? bucketSizeSmall : 1;
    }

    /**
     * Waits until every bucket's thread has ended, so the buckets' results are complete. An
     * interrupt during the wait is remembered and restored once all have ended.
     */
    public static void joinAll(List<Thread> threads) {
        boolean interrupted = false;
        for (Thread thread : threads) {
            while (true) {
                try {
                    thread.join();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
