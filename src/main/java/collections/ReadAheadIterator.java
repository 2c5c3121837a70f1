/*
 * Implements a read-ahead iterator whose subclasses override computeNext and, on each call, either
 * hand over the next element with setNext or end the sequence with done. hasNext runs computeNext
 * only when no value is buffered. next returns the buffered value and resets the state to
 * NotReady, so each element is computed once and repeated hasNext calls are free. remove always
 * throws because the iteration is read-only.
 */
package collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class ReadAheadIterator implements Iterator, KMappedMarker {
    private enum State { Ready, NotReady, Done, Failed }

    private Object nextValue;
    private State state = State.NotReady;

    private final boolean tryComputeNext() {
        // The state is set to Failed first, so a computeNext that calls neither setNext nor done
        // leaves the iterator Failed, and the next hasNext throws.
        this.state = State.Failed;
        this.computeNext();
        return this.state == State.Ready;
    }

    protected abstract void computeNext();

    protected final void done() {
        this.state = State.Done;
    }

    protected final void setNext(Object value) {
        this.nextValue = value;
        this.state = State.Ready;
    }

    @Override
    public boolean hasNext() {
        if (this.state == State.Failed) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        boolean result;
        switch (this.state) {
            case Done:
                result = false;
                break;
            case Ready:
                result = true;
                break;
            default:
                result = this.tryComputeNext();
        }
        return result;


    }

    @Override
    public Object next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        } else {
            this.state = State.NotReady;
            return this.nextValue;
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
