package host;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.InputStream;
import java.security.CodeSigner;
import java.util.Arrays;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The device's package manager for APK files (set in robolectric.properties). Robolectric reads an archive's
 * manifest but not its signatures (Android's StrictJarFile needs native zip code there and gives none), so
 * GET_SIGNATURES is answered here as the system does for a v1-signed APK, from the file itself: every entry
 * outside META-INF must verify against the JAR signature and carry the same signers, whose certificates are
 * the archive's signatures. An unsigned, partly signed or altered archive gives null, as on a device.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class DevicePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
        if (info == null || (flags & PackageManager.GET_SIGNATURES) == 0) {
            return info;
        }
        CodeSigner[] signers = null;
        try (JarFile jar = new JarFile(archiveFilePath, true)) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    in.transferTo(java.io.OutputStream.nullOutputStream()); // a wrong digest throws here
                }
                CodeSigner[] these = entry.getCodeSigners();
                if (these == null || (signers != null && !Arrays.equals(these, signers))) {
                    return null;
                }
                signers = these;
            }
            if (signers == null) {
                return null;
            }
            info.signatures = new Signature[signers.length];
            for (int i = 0; i < signers.length; i++) {
                info.signatures[i] = new Signature(signers[i].getSignerCertPath().getCertificates().get(0).getEncoded());
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
