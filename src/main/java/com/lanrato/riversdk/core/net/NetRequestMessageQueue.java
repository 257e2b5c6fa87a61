package com.lanrato.riversdk.core.net;

import java.util.PriorityQueue;

/**
 * Thread-safe queue of request messages: higher {@link NetRequestMessage.Priority} first, first in
 * first out within one priority. The priority is read when the message is added.
 */
public class NetRequestMessageQueue {

    private final PriorityQueue<Entry> queue = new PriorityQueue<>();
    /**
     * Guarded by the instance lock, like the queue itself.
     */
    private long sequence = 0;

    public synchronized void add(NetRequestMessage message) {
        if (message != null) {
            // The priority is copied here, so changing the message's priority later does not
            // reorder it.
            queue.add(new Entry(message, message.getPriority(), sequence++));
        }
    }

    /**
     * @return the next message, or null when the queue is empty
     */
    public synchronized NetRequestMessage poll() {
        Entry entry = queue.poll();
        return entry == null ? null : entry.message;
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    private static final class Entry implements Comparable<Entry> {
        final NetRequestMessage message;
        final int priority;
        final long order;

        Entry(NetRequestMessage message, int priority, long order) {
            this.message = message;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public int compareTo(Entry other) {
            if (priority != other.priority) {
                // A higher priority sorts first.
                return priority > other.priority ? -1 : 1;
            }
            // PriorityQueue does not keep insertion order for equal elements, so the sequence
            // number does. For example, two messages of one priority added as 5 and 6 come out 5
            // first.
            return Long.compare(order, other.order);
        }
    }
}
