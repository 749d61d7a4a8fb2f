/*
 * Part of the phone's stand-in: on a phone the app runs in a process of its own, so when it ends
 * that process (Runtime.exit) only the app stops. Here the app shares the JVM with the phone, so
 * an exit that the app's own code asks for is turned into an exception that the phone takes as
 * the end of the app's process. Every other exit, and everything else, is allowed.
 */
package device;

import java.security.Permission;

final class ProcessGuard extends SecurityManager {
    private static final String EXIT = "the app ended its process";
    private final String appPackage;

    private ProcessGuard(String appPackage) {
        this.appPackage = appPackage + ".";
    }

    @SuppressWarnings("removal")
    static synchronized void install(String appPackage) {
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new ProcessGuard(appPackage));
        }
    }

    static boolean isExit(Throwable thrown) {
        for (Throwable each = thrown; each != null; each = each.getCause()) {
            if (each instanceof SecurityException && EXIT.equals(each.getMessage())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void checkExit(int status) {
        if (StackWalker.getInstance().walk(frames -> frames.anyMatch(f -> f.getClassName().startsWith(appPackage)))) {
            throw new SecurityException(EXIT);
        }
    }

    @Override
    public void checkPermission(Permission permission) {
    }

    @Override
    public void checkPermission(Permission permission, Object context) {
    }

    // Everything else is allowed without building a permission to check.

    @Override
    public void checkCreateClassLoader() {
    }

    @Override
    public void checkAccess(Thread thread) {
    }

    @Override
    public void checkAccess(ThreadGroup group) {
    }

    @Override
    public void checkExec(String command) {
    }

    @Override
    public void checkLink(String library) {
    }

    @Override
    public void checkRead(java.io.FileDescriptor fd) {
    }

    @Override
    public void checkRead(String file) {
    }

    @Override
    public void checkRead(String file, Object context) {
    }

    @Override
    public void checkWrite(java.io.FileDescriptor fd) {
    }

    @Override
    public void checkWrite(String file) {
    }

    @Override
    public void checkDelete(String file) {
    }

    @Override
    public void checkConnect(String host, int port) {
    }

    @Override
    public void checkConnect(String host, int port, Object context) {
    }

    @Override
    public void checkListen(int port) {
    }

    @Override
    public void checkAccept(String host, int port) {
    }

    @Override
    public void checkMulticast(java.net.InetAddress address) {
    }

    @Override
    public void checkPropertiesAccess() {
    }

    @Override
    public void checkPropertyAccess(String key) {
    }

    @Override
    public void checkPrintJobAccess() {
    }

    @Override
    public void checkPackageAccess(String pkg) {
    }

    @Override
    public void checkPackageDefinition(String pkg) {
    }

    @Override
    public void checkSetFactory() {
    }

    @Override
    public void checkSecurityAccess(String target) {
    }
}
