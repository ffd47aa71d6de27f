package com.video.cap.hunter.entity.keep;

/**
 * The JSON the detector script passes to native.onDetectorComplete.
 */
public class DetectorResult {
    private boolean success;
    private String message;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private Video video;

        public Video getVideo() {
            return video;
        }
    }
}
