package com.pelrerex.h5framework.interfs;

/**
 * Progress of a transfer, in percent.
 */
public interface IProgressListener {
    void onProgressChanged(int progress);
}
