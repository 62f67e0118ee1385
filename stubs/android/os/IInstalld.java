package android.os;

/**
 * Stand-in for the device's installd interface (outside code, not to be had here): the members
 * the app calls, and Stub.asInterface for a binder registered in the same process. The device's
 * installd differs from AOSP's, so the build strips AOSP's IInstalld from the framework copy that
 * Robolectric loads. InstalldStandIn implements it.
 */
public interface IInstalld extends IInterface {

    String DESCRIPTOR = "android.os.IInstalld";

    /** Clears the state left by earlier size calls. */
    void clearVars() throws RemoteException;

    /** Archives a package's data and returns the archive's size in bytes. */
    long createTar(String packageName, boolean systemApp) throws RemoteException;

    /** Returns the size in bytes of the device's base data. */
    long calculateBaseSize() throws RemoteException;

    /** Archives a path and returns the archive's size in bytes. */
    long createTarForPath(String path) throws RemoteException;

    abstract class Stub extends Binder implements IInstalld {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local installd behind the binder, or null when the binder holds none. */
        public static IInstalld asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder with no local IInstalld gives null in this stub, unlike an AIDL-generated
            // Stub, which wraps a remote binder in a proxy.
            return (local instanceof IInstalld) ? (IInstalld) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
