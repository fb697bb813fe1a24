package com.syrarex.kidproject;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every R.&lt;type&gt;.&lt;name&gt; the app's sources reference exists in the generated R class
 * (android.R references are the framework's and are skipped). Plain JVM, no Robolectric.
 */
public class ResourcesTest {

	/** "R.type.name" not preceded by a dot or a word character, so android.R.x.y is left out. */
	private static final Pattern REFERENCE = Pattern.compile("(?<![\\w.])R\\.([a-z]+)\\.(\\w+)");

	@Test
	public void everyReferencedResourceExists() throws IOException {
		TreeSet<String> references = new TreeSet<String>();
		List<Path> sources;
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		for (Path source : sources) {
			Matcher m = REFERENCE.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
			while (m.find()) {
				references.add(m.group(1) + "." + m.group(2));
			}
		}
		assertTrue("no R references found", references.size() > 100);

		List<String> missing = new ArrayList<String>();
		for (String reference : references) {
			String[] parts = reference.split("\\.");
			try {
				Class.forName("com.syrarex.kidproject.R$" + parts[0]).getField(parts[1]);
			} catch (ClassNotFoundException | NoSuchFieldException e) {
				missing.add(reference);
			}
		}
		assertTrue("missing resources: " + missing, missing.isEmpty());
	}
}
