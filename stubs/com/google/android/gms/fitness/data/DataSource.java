package com.google.android.gms.fitness.data;

/**
 * Stand-in for Play services' Fit DataSource, the stream that data comes from.
 */
public class DataSource {
    private final DataType dataType;
    private final String streamIdentifier;

    private DataSource(Builder builder) {
        dataType = builder.dataType;
        streamIdentifier = (builder.type == 1 ? "derived:" : "raw:") + dataType.a() + ":" + builder.appPackageName + ":" + builder.streamName;
    }

    DataType getDataType() {
        return dataType;
    }

    /**
     * The stream identifier, made of kind, type, package and stream name.
     */
    public String g() {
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

        /**
         * Sets the package of the app that makes the data.
         */
        public Builder b(String appPackageName) {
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

        /**
         * Sets the stream name.
         */
        public Builder c(String streamName) {
            this.streamName = streamName;
            return this;
        }

        /**
         * Builds the source.
         */
        public DataSource a() {
            return new DataSource(this);
        }
    }
}
