/*
 * When run, asks the Java runtime for a garbage collection pass.
 */
package com.zalvonex.collection;

class GcRunnable implements Runnable {
  final ImageLoadTask task;

  GcRunnable(ImageLoadTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    System.gc();
  }
}
