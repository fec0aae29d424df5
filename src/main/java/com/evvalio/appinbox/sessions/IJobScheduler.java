/*
 * Contract for queuing, prioritizing and cancelling Job instances.
 */
package com.evvalio.appinbox.sessions;

public interface IJobScheduler {

	void addUrgentJob(Job job);

	void addJob(Job job);

	void removeJob(Job job);
}
