/*
 * Defines the states an operation can report: Success, InProgress and a Failure that carries its
 * cause. SUCCESS and IN_PROGRESS are single shared instances, while each Failure is created for
 * its own throwable.
 */
package app.work;

public interface OperationState {
	public static final State.Success SUCCESS = new State.Success();
	public static final State.InProgress IN_PROGRESS = new State.InProgress();

	public abstract class State {
		public static final class Failure extends State {
			public final Throwable cause;

			public Failure(Throwable cause) {
				this.cause = cause;
			}

			@Override
			public final String toString() {
				// The cause must be non-null. A cause with no message prints as "FAILURE (null)".
				return "FAILURE (" + cause.getMessage() + ")";
			}
		}

		public static final class InProgress extends State {
			@Override
			public final String toString() {
				return "IN_PROGRESS";
			}
		}

		public static final class Success extends State {
			@Override
			public final String toString() {
				return "SUCCESS";
			}
		}
	}
}
