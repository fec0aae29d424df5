package com.evvalio.appinbox.sessions;

import static com.evvalio.appinbox.TestSupport.pass;
import static com.evvalio.appinbox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerTest {

    private static Job counting(final AtomicInteger runs, final int id, int interval, final boolean thenStop) {
        return new Job("counting", interval) {
            @Override
            protected void runJob() {
                if (runs.incrementAndGet() == 3 && thenStop) setRecurrentInterval(ONE_TIME_SHOT);
            }

            @Override
            protected int getJobId() {
                return id;
            }
        };
    }

    @Test
    public void recurringJobsRunUntilTheyStopAndJobsBeforeStartAreDropped() throws Exception {
        AtomicInteger early = new AtomicInteger();
        AtomicInteger recurring = new AtomicInteger();
        AtomicInteger once = new AtomicInteger();
        JobScheduler scheduler = new JobScheduler();
        scheduler.addJob(counting(early, 1, 0, false));
        scheduler.start();
        scheduler.addJob(counting(recurring, 2, 50, true));
        scheduler.addJob(counting(once, 3, Job.ONE_TIME_SHOT, false));
        waitFor(() -> recurring.get() == 3);
        pass(300);
        assertEquals(3, recurring.get());
        assertEquals(1, once.get());
        assertEquals(0, early.get());

        scheduler.stop();
        scheduler.addJob(counting(early, 4, 0, false));
        pass(100);
        assertEquals(0, early.get());
    }

    @Test
    public void waitForExitAfterStopWaitsForTheQueuedJobsAndStartRunsAgain() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        JobScheduler scheduler = new JobScheduler();
        scheduler.start();
        scheduler.addJob(new Job("slow", Job.ONE_TIME_SHOT) {
            @Override
            protected void runJob() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                runs.incrementAndGet();
            }

            @Override
            protected int getJobId() {
                return 1;
            }
        });
        scheduler.stop();
        scheduler.waitForExit();
        assertEquals(1, runs.get());

        scheduler.start();
        scheduler.addJob(counting(runs, 2, Job.ONE_TIME_SHOT, false));
        waitFor(() -> runs.get() == 2);
        scheduler.stop();
    }
}
