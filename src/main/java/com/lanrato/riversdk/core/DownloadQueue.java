/*
 * List-backed queue of download tasks with no synchronization of its own. poll takes from the
 * head, the single-argument add appends, and the positional add inserts at an index.
 */
package com.lanrato.riversdk.core;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueue {

  public static final String TAG = "DownloadQueue";

  private List<DownloadTask> tasks;

  public DownloadQueue() {
    this.tasks = new ArrayList<>();
  }


  public void add(DownloadTask task) {

    if (task != null && tasks != null) {
      tasks.add(task);
    }

  }


  /**
   * Returns the argument whether or not it was in the list.
   */
  public DownloadTask remove(DownloadTask task) {

    if (task != null && tasks != null && tasks.contains(task)) {
      tasks.remove(task);
    }

    return task;
  }


  public int size() {
    return tasks != null ? tasks.size() : 0;
  }

  public void add(DownloadTask task, int pos) {

    if (task != null && tasks != null) {
      // On an empty list the position is ignored and the task is appended. Otherwise pos must lie
      // between 0 and size, or ArrayList throws IndexOutOfBoundsException.
      if (tasks.size() > 0 ) {
        tasks.add(pos, task);
      } else {
        tasks.add(task);
      }

    }

  }

  public DownloadTask poll(){
    if (tasks != null && tasks.size() > 0) {
      return tasks.remove(0);
    }

    return null;
  }


  public void clear() {
    if (tasks != null) {
      tasks.clear();
    }
  }


}
