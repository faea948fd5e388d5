/*
 * Prepares Android inputs for the Maven build from a project directory, two files listing AAR
 * paths and an extra-package string. main hashes every input and returns early when the stored
 * stamp matches and the resources apk exists. Otherwise it unpacks each AAR once, patches its
 * values XML, gathers library packages and referenced ids, and runs aapt to write R sources and
 * the apk. Only then does it extract library jar classes, because the set of names the project
 * defines is extended with the generated R classes before any library class is filtered. Jars of
 * AARs matching a JETIFY prefix pass their classes through jetify.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The resource step of the build (run by exec-maven in generate-sources):
 * unzips the AARs, copies their classes.jar and libs/*.jar contents into target/classes (test-only AARs into
 * target/test-classes), skipping every class whose top-level source the project or stubs/ define; runs aapt once over
 * src/main/res and the AARs' res, which writes R (app, library packages, extra packages) and the resources apk;
 * writes Robolectric's test_config.properties. Does nothing when no input changed since the last run.
 *
 * Args: basedir mainAarList testAarList extraPackages(':'-joined)
 */
public class AndroidPrep {
  /**
   * Passed to aapt with -I so that android: resource references resolve; the file must exist on
   * the build machine.
   */
  static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a[0]).toAbsolutePath(), target = base.resolve("target");
    List<Path> mainAars = readList(Paths.get(a[1])), testAars = readList(Paths.get(a[2]));
    // An AAR on both lists counts as main only, so its classes go to target/classes and its res is
    // merged once.
    testAars.removeAll(mainAars);
    Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res"),
        assets = base.resolve("src/main/assets"), rDir = target.resolve("generated-sources/r"),
        apk = target.resolve("resources.ap_"), stamp = target.resolve("android-prep.stamp");
    List<Path> sourceRoots = Stream.of("src/main/java", "stubs/lib", "src/test/java", "stubs/server")
        .map(base::resolve).collect(Collectors.toList());

    // what the project defines (top-level classes), and the stamp of every input
    Set<String> own = new TreeSet<>();
    // A source path relative to its root, minus .java, gives the slash-separated top-level name,
    // e.g. src/main/java/a/b/C.java becomes a/b/C, the form later matched against library class
    // entries.
    for (Path root : sourceRoots)
      for (Path f : files(root, ".java"))
        own.add(root.relativize(f).toString().replace(File.separatorChar, '/').replaceAll("\\.java$", ""));
    // a file the pom excludes from compiling does not hide the library's class
    Matcher ex = Pattern.compile("<exclude>([^<*]+)\\.java</exclude>").matcher(Files.readString(base.resolve("pom.xml")));
    while (ex.find()) own.remove(ex.group(1));
    // The digest covers each input's path, size and modification time, or "-" when absent, not its
    // content, so touching a file forces a rerun; this tool's own source is an input too.
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    for (Path p : concat(mainAars, testAars, files(res, ""), files(assets, ""), List.of(manifest),
        List.of(base.resolve("tools/AndroidPrep.java"))))
      md.update((p + "|" + (Files.exists(p) ? Files.size(p) + "|" + Files.getLastModifiedTime(p) : "-") + "\n")
          .getBytes(StandardCharsets.UTF_8));
    // Hashing own means adding or removing a project class reruns the step, since that changes
    // which library classes are skipped.
    md.update((String.join(",", own) + a[3]).getBytes(StandardCharsets.UTF_8));
    String hash = HexFormat.of().formatHex(md.digest());
    if (Files.exists(stamp) && Files.readString(stamp).equals(hash) && Files.exists(apk)) {
      System.out.println("AndroidPrep: inputs unchanged, nothing to do");
      return;
    }
    // aapt cannot run without the manifest, so this fails before anything under target is changed.
    if (!Files.exists(manifest)) throw new IllegalStateException("missing " + manifest);

    // 1. unzip, patch the AAR res for Debian's aapt
    Path aarDir = target.resolve("aar");
    List<Path> resDirs = new ArrayList<>();
    Set<String> packages = new LinkedHashSet<>();
    Set<String> forwardIds = new TreeSet<>();
    for (Path aar : concat(mainAars, testAars)) {
      Path d = aarDir.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
      // The marker is created only after unzip and patching finish, so an interrupted unpack is
      // redone on the next run.
      if (!Files.exists(d.resolve(".done"))) {
        unzip(aar, d, n -> true);
        for (Path v : files(d.resolve("res"), ".xml")) {
          if (!v.getParent().getFileName().toString().startsWith("values")) continue;
          // Two rewrites: a bare <id name="x"/> becomes <item type="id" name="x"/>, and an attr
          // with an android: name loses its format, e.g. <attr format="string" name="android:text"
          // becomes <attr name="android:text".
          String s = Files.readString(v), t = s
              .replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
              .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]*)\"", "<attr name=\"$1\"");
          // Writing only on change keeps untouched files' timestamps.
          if (!t.equals(s)) Files.writeString(v, t);
        }
        Files.createFile(d.resolve(".done"));
      }
      Path r = d.resolve("res");
      // Only main AARs that hold at least one resource file contribute res dirs, packages and ids;
      // test AARs contribute classes only.
      if (mainAars.contains(aar) && !files(r, "").isEmpty()) {
        resDirs.add(r);
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(d.resolve("AndroidManifest.xml")));
        // Each library's package becomes an aapt extra package, so an R class is also generated
        // under that package.
        if (m.find()) packages.add(m.group(1));
        // Every "@id/name" reference in the library's XML is collected, sorted and deduplicated by
        // the TreeSet, to be declared in one synthetic values file.
        for (Path x : files(r, ".xml")) {
          Matcher id = Pattern.compile("\"@id/([A-Za-z0-9_.]+)\"").matcher(Files.readString(x));
          while (id.find()) forwardIds.add(id.group(1));
        }
      }
    }
    Path ids = aarDir.resolve("_ids/values/ids.xml");
    Files.createDirectories(ids.getParent());
    // Rewritten on every run that gets this far, so the directory passed to aapt exists even when
    // no ids were found.
    Files.writeString(ids, "<resources>\n" + forwardIds.stream()
        .map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");

    // 2. aapt: R for the app and every library package, and the resources apk
    deleteTree(rDir);
    Files.createDirectories(rDir);
    // -m makes aapt create package directories under -J, -f forces overwriting, and
    // --auto-add-overlay lets later -S directories add resources absent from earlier ones.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "-M",
        manifest.toString(), "-I", FRAMEWORK, "-J", rDir.toString(), "-F", apk.toString()));
    if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
    for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
    // The -S order is the app's res, then each main AAR's res in list order, then target/aar/_ids,
    // the root holding values/ids.xml.
    cmd.addAll(List.of("-S", ids.getParent().getParent().toString()));
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
    // Library packages come first, then a[3]; with packages p1, p2 and a[3] "x:y" the value is
    // p1:p2:x:y.
    cmd.addAll(List.of("--extra-packages", String.join(":", packages) + ":" + a[3]));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    // A failure stops before classes are copied or the stamp is written, so the next run repeats
    // everything.
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    // Adding the generated R classes to own makes any R class bundled in a library jar be skipped
    // in favour of the one aapt just wrote.
    for (Path f : files(rDir, ".java"))
      own.add(rDir.relativize(f).toString().replace(File.separatorChar, '/').replaceAll("\\.java$", ""));

    // 3. library classes (project and stubs sources win over a library class of the same name)
    int copied = 0, skipped = 0;
    for (Path aar : concat(mainAars, testAars)) {
      Path d = aarDir.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
      Path out = target.resolve(mainAars.contains(aar) ? "classes" : "test-classes");
      List<Path> jars = new ArrayList<>(files(d.resolve("libs"), ".jar"));
      // classes.jar is extracted first; both write paths overwrite, so a same-named entry in a
      // later libs jar wins.
      if (Files.exists(d.resolve("classes.jar"))) jars.add(0, d.resolve("classes.jar"));
      // A prefix test on the unpacked directory name, so any version suffix after the prefix
      // matches.
      boolean jetify = JETIFY.stream().anyMatch(x -> d.getFileName().toString().startsWith(x));
      for (Path j : jars) {
        // n[0] counts copied classes and n[1] skipped ones; an array lets the lambda update them.
        int[] n = {0, 0};
        unzip(j, out, jetify, name -> {
          // Manifests and signature files of the jars are not copied, while ServiceLoader
          // registrations under META-INF/services are.
          if (name.startsWith("META-INF/") && !name.startsWith("META-INF/services/")) return false;
          if (!name.endsWith(".class")) return true;
          // Dropping an inner-class suffix and .class maps a/b/C$D.class and a/b/C.class both to
          // a/b/C, so a project class hides all of the library's nested classes as well.
          boolean mine = own.contains(name.replaceAll("(\\$.*)?\\.class$", ""));
          n[mine ? 1 : 0]++;
          return !mine;
        });
        copied += n[0];
        skipped += n[1];
      }
    }

    // 4. Robolectric's test config
    Path cfg = target.resolve("generated-test-resources/robolectric/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    // Robolectric reads the manifest, the resource apk and the custom package from this file on
    // the test classpath.
    Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
        + "\nandroid_custom_package=com.minonix.iportal\n");
    // Written last, so the stamp only records a run in which every step succeeded.
    Files.writeString(stamp, hash);
    // The package count adds one for the app's own package.
    System.out.println("AndroidPrep: " + (mainAars.size() + testAars.size()) + " AARs, " + copied
        + " library classes copied, " + skipped + " skipped (defined by the project), R for "
        + (packages.size() + 1) + " packages + " + a[3]);
  }

  /**
   * A missing or blank list file yields an empty mutable list, which main relies on for removeAll;
   * entries are split on the platform path separator.
   */
  static List<Path> readList(Path f) throws IOException {
    String s = Files.exists(f) ? Files.readString(f).trim() : "";
    return s.isEmpty() ? new ArrayList<>()
        : Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
  }

  @SafeVarargs
  static List<Path> concat(List<Path>... ls) {
    return Arrays.stream(ls).flatMap(List::stream).collect(Collectors.toList());
  }

  /**
   * Returns a sorted recursive list of regular files whose full path ends with suffix; "" matches
   * every file and a missing directory gives an empty list.
   */
  static List<Path> files(Path root, String suffix) throws IOException {
    if (!Files.isDirectory(root)) return List.of();
    try (Stream<Path> s = Files.walk(root)) {
      return s.filter(Files::isRegularFile).filter(f -> f.toString().endsWith(suffix)).sorted()
          .collect(Collectors.toList());
    }
  }

  interface NameFilter { boolean take(String name); }

  static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
    unzip(zip, dest, false, filter);
  }

  static void unzip(Path zip, Path dest, boolean jetify, NameFilter filter) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || !filter.take(e.getName())) continue;
        // Normalising and then requiring the result to stay under dest drops entries such as ../x
        // that would land outside it.
        Path f = dest.resolve(e.getName()).normalize();
        if (!f.startsWith(dest)) continue;
        Files.createDirectories(f.getParent());
        // Class entries of jetified jars are read whole and rewritten; every other entry streams
        // straight to disk.
        if (jetify && e.getName().endsWith(".class")) Files.write(f, jetify(in.readAllBytes()));
        else Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  // Libraries built on the pre-androidx support library, which the app (built with Jetifier) uses with androidx types
  static final List<String> JETIFY = List.of("refresh-layout-kernel-", "pagerslidingtabstrip-");
  /**
   * Pairs apply in order by plain substring replacement, so specific names precede the general
   * android/support/v4/view/ prefix: ViewPager maps to androidx/viewpager/widget rather than
   * androidx/core/view.
   */
  static final String[][] SUPPORT_TO_ANDROIDX = {
      {"android/support/annotation/", "androidx/annotation/"},
      {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
      {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
      {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
      {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
      {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
      {"android/support/v4/view/", "androidx/core/view/"},
      {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
      {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"}};

  /** Renames support-library types to their androidx names in a class file's UTF-8 constants, as Jetifier does. */
  static byte[] jetify(byte[] c) throws IOException {
    // Only the constant pool is rewritten and the rest is copied as is; this works because the
    // rest of a class file refers to constants by index, not byte offset.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
    ByteArrayOutputStream buf = new ByteArrayOutputStream(c.length + 256);
    DataOutputStream out = new DataOutputStream(buf);
    out.writeLong(in.readLong()); // magic, minor, major
    int count = in.readUnsignedShort();
    out.writeShort(count);
    // Constant-pool indices start at 1 in the class-file format.
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      if (tag == 1) {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        // ISO-8859-1 maps each byte to one char and back, so the modified UTF-8 bytes round-trip
        // exactly while the ASCII type names are replaced.
        String s = new String(b, StandardCharsets.ISO_8859_1);
        for (String[] m : SUPPORT_TO_ANDROIDX) s = s.replace(m[0], m[1]);
        b = s.getBytes(StandardCharsets.ISO_8859_1);
        // The length is recomputed because androidx names differ in length from the support names.
        out.writeShort(b.length);
        out.write(b);
      } else {
        // Payload sizes by tag: long and double 8 bytes, MethodHandle 3, Integer, Float, the ref
        // kinds, Dynamic and InvokeDynamic 4, and the rest, such as Class, String and MethodType,
        // 2.
        int n = tag == 5 || tag == 6 ? 8 : tag == 15 ? 3 : tag == 3 || tag == 4 || tag >= 9 && tag <= 12 || tag == 17 || tag == 18 ? 4 : 2;
        byte[] b = new byte[n];
        in.readFully(b);
        out.write(b);
        // A long or double takes two pool slots, so the next index is skipped.
        if (tag == 5 || tag == 6) i++;
      }
    }
    in.transferTo(out);
    return buf.toByteArray();
  }

  /**
   * Reverse order deletes children before their parents; a missing directory is left alone.
   */
  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }
}
