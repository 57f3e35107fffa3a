/*
 * Holds the fields read from a reverse geocoding answer: a status plus, per result, a list of
 * address components with their types and short names. There are only getters, so the private
 * fields are filled by name from outside, for example by a JSON parser.
 */
package com.pelrerex.hrbrid.common.bean;

import java.util.List;

/**
 * The parts of a reverse geocoding answer that are read.
 */
public class GoogleLocationBean {
    private String status;
    private List<ResultsBean> results;

    public String getStatus() {
        return status;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private List<AddressComponentsBean> address_components;

        public List<AddressComponentsBean> getAddress_components() {
            return address_components;
        }

        public static class AddressComponentsBean {
            /**
             * A component can carry several type strings; no check on them is made here.
             */
            private List<String> types;
            private String short_name;

            public List<String> getTypes() {
                return types;
            }

            public String getShort_name() {
                return short_name;
            }
        }
    }
}
