package com.google.android.gms.fitness.data;

/**
 * Stand-in for Play services' Fit DataSource, the stream that data comes from.
 */
public class DataSource {
    private final DataType dataType;
    private final String streamIdentifier;

    private DataSource(Builder builder) {
        dataType = builder.dataType;
        // Without a data type this throws a NullPointerException, where Play services' build
        // throws an IllegalStateException.
        streamIdentifier = (builder.type == 1 ? "derived:" : "raw:") + dataType.getName() + ":" + builder.appPackageName + ":" + builder.streamName;
    }

    /**
     * Package-private here, while Play services makes getDataType public.
     */
    DataType getDataType() {
        return dataType;
    }

    /**
     * Made of kind, type, package and stream name.
     */
    public String getStreamIdentifier() {
        return streamIdentifier;
    }

    @Override
    public String toString() {
        return "DataSource{" + streamIdentifier + "}";
    }

    public static class Builder {
        private DataType dataType;
        private int type;
        private String appPackageName = "";
        private String streamName = "";

        public Builder setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        /**
         * 0 for raw data, 1 for derived data.
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public DataSource build() {
            return new DataSource(this);
        }
    }
}
