/*
 * Checks the two task executors' reporting contract. Tasks run off the main thread, and a single
 * completion callback arrives on the main looper with one result slot per task, in the order the
 * tasks were added. MultiTypeAsyncTaskExecutor wraps each outcome in a TaskResult carrying id,
 * index, success flag, data and error, while AsyncTaskExecutor gives parallel lists of results and
 * errors. A timeout ends the wait early, leaving unfinished tasks as null slots and allCompleted
 * false.
 */
package com.dalrevex.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Both executors report once on the main thread, results and errors in the tasks' slots. */
@RunWith(RobolectricTestRunner.class)
public class AsyncExecutorsTest {

    /** Runs the main looper until ref is set (the executors answer from background threads). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about five seconds, and returns null if the callback
        // never fired, which the callers then fail on.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            // The callback is delivered through the main looper, so it only runs when this thread
            // idles that looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void multiTypeTasksFillTheirSlotsAndAnErrorStaysInPlace() throws Exception {
        AtomicReference<List<MultiTypeAsyncTaskExecutor.TaskResult>> got = new AtomicReference<>();
        AtomicReference<Boolean> all = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        MultiTypeAsyncTaskExecutor.create()
                .addTask(() -> "text")
                .addTask("number", () -> 42)
                .addTask(() -> {
                    throw new IllegalStateException("boom");
                })
                .setTimeout(5000)
                .execute((allCompleted, results) -> {
                    all.set(allCompleted);
                    thread.set(Thread.currentThread());
                    got.set(results);
                });

        List<MultiTypeAsyncTaskExecutor.TaskResult> results = await(got);
        assertTrue(all.get());
        // Comparing with the main looper's thread shows that the callback was delivered there and
        // not on a worker thread.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals("text", results.get(0).getData(String.class));
        // A task added without an id gets task_ plus its index, here task_0, while the second task
        // keeps its given id "number".
        assertEquals("task_0", results.get(0).taskId);
        assertEquals(Integer.valueOf(42), results.get(1).getData(Integer.class));
        assertEquals("number", results.get(1).taskId);
        // A throwing task does not stop the others; its slot holds success false, the exception
        // and index 2, and allCompleted is still true.
        assertFalse(results.get(2).success);
        assertEquals("boom", results.get(2).error.getMessage());
        assertEquals(2, results.get(2).index);
    }

    @Test
    public void multiTypeTaskLongerThanTheTimeoutIsReported() throws Exception {
        AtomicReference<List<MultiTypeAsyncTaskExecutor.TaskResult>> got = new AtomicReference<>();
        AtomicReference<Boolean> all = new AtomicReference<>();
        MultiTypeAsyncTaskExecutor.create()
                .addTask(() -> "quick")
                .addTask(() -> {
                    Thread.sleep(2000);
                    return "late";
                })
                .setTimeout(200)
                .execute((allCompleted, results) -> {
                    all.set(allCompleted);
                    got.set(results);
                });

        List<MultiTypeAsyncTaskExecutor.TaskResult> results = await(got);
        assertFalse(all.get());
        assertEquals("quick", results.get(0).getData());
        // The late task's slot is null rather than a failed TaskResult, which tells a timeout
        // apart from an error.
        assertNull(results.get(1));
    }

    @Test
    public void asyncTaskExecutorAsTheExampleUsesIt() throws Exception {
        AtomicReference<List<String>> got = new AtomicReference<>();
        AtomicReference<List<Throwable>> errs = new AtomicReference<>();
        AtomicReference<Boolean> all = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        AsyncTaskExecutor.create()
                .addTask(() -> "Task 1 Result")
                .addTask(() -> {
                    throw new Exception("Task 2 failed");
                })
                .addTask(() -> {
                    Thread.sleep(2000);
                    return "Task 3 Result";
                })
                .setTimeout(300)
                .execute(new AsyncTaskExecutor.ResultCallback<String>() {
                    @Override
                    public void onComplete(boolean allCompleted, List<String> results, List<Throwable> errors) {
                        all.set(allCompleted);
                        thread.set(Thread.currentThread());
                        errs.set(errors);
                        got.set(results);
                    }
                });

        List<String> results = await(got);
        assertFalse(all.get());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        // Both lists keep one slot per task. Index 0 has a result and no error, index 1 only an
        // error, and index 2 neither, since it timed out.
        assertEquals(3, results.size());
        assertEquals("Task 1 Result", results.get(0));
        assertNull(errs.get().get(0));
        assertNull(results.get(1));
        assertEquals("Task 2 failed", errs.get().get(1).getMessage());
        assertNull(results.get(2));
        assertNull(errs.get().get(2));
    }
}
