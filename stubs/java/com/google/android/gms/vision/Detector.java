/*
 * Stand-in for com.google.android.gms.vision.Detector (Play services vision), which is not served
 * for this code and needs Play services on a device. As in the real one, a detector finds items in
 * a frame and, for frames that come from a CameraSource, hands them to its processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    /**
     * The processor receives the detections of every frame passed to receiveFrame.
     */
    public synchronized void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /**
     * Releases the processor too, as the real detector does; later frames reach no one.
     */
    public synchronized void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /**
     * Runs detection on a camera frame and hands the result to the processor, if there is one.
     * CameraSource calls it from its own thread.
     */
    public synchronized void receiveFrame(Frame frame) {
        if (processor == null) {
            return;
        }
        processor.receiveDetections(new Detections<T>(detect(frame)));
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
