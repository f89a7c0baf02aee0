/*
 * RxJava action that, when run, removes the stored key from the owning CommandQueue's
 * pendingCommands.
 */
package app.sync;

public final class RemoveTask implements io.reactivex.rxjava3.functions.Action {
   public final CommandQueue owner;
   public final String key;

   public RemoveTask(CommandQueue owner, String key) {
      this.owner = owner;
      this.key = key;
   }

   @Override
   public final void run() {
      this.owner.pendingCommands.remove(this.key);
   }
}
