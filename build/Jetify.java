/*
 * Rewrites a list of AAR libraries from the old support-library packages to AndroidX with the
 * Jetifier processor and its default mapping config. The first argument names a file that holds
 * one classpath string, and the second names the output directory.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

/** java -cp <jetifier-processor cp> Jetify.java <classpath-file of AARs> <outDir>
 *  Jetifies every AAR listed (in order) into outDir/NNN-name.aar; AARs without
 *  android.support references are copied unchanged. */
public class Jetify {
  public static void main(String[] a) throws Exception {
    // The file is trimmed first so a trailing newline does not end up in the last path, then split
    // on the platform path separator.
    String[] aars = Files.readString(new File(a[0]).toPath()).trim().split(File.pathSeparator);
    File out = new File(a[1]);
    out.mkdirs();
    // Insertion order is kept, so the processor gets the mappings in list order.
    Set<FileMapping> m = new LinkedHashSet<>();
    int i = 0;
    for (String s : aars) {
      if (s.isBlank()) continue;
      File f = new File(s.trim());
      // A zero-padded counter keeps outputs in input order and distinct even when two inputs share
      // a file name, e.g. the third kept entry foo.aar becomes 002-foo.aar. Blank entries do not
      // advance the counter.
      m.add(new FileMapping(f, new File(out, String.format("%03d-%s", i++, f.getName()))));
    }
    // config, reversed, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures, dataBindingVersion
    Processor p = Processor.Companion.createProcessor3(
        ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null);
    p.transform2(m, /*copyUnmodifiedLibsAlso*/ true, /*skipLibsWithAndroidXReferences*/ false);
  }
}
