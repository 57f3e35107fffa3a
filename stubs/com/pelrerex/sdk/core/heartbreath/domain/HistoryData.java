// Stand-in for the sleep-device SDK: one night's record with its report (sent to the page as JSON).
package com.pelrerex.sdk.core.heartbreath.domain;

public class HistoryData {
    private Summary summary;
    private Detail detail;
    private Analysis analysis;

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public void setAnalysis(Analysis analysis) {
        this.analysis = analysis;
    }
}
