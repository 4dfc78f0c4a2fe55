/*
 * Robolectric runner that swaps the build-system properties for a test_config.properties file. The
 * file is read from target/builds under the package named by the Build annotation on the test
 * class. Any test class using this runner must carry Build, since the constructor reads its value.
 */
package com.calranor.vvm;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Properties;

/**
 * Runs a test class in the build of another application package (@BuildRunner.Build("com.calranor.switchboard")):
 * Robolectric reads that build's manifest and resources, which the pom makes under target/builds.
 */
public class BuildRunner extends RobolectricTestRunner {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Build {
        String value();
    }

    private final String appPackage;

    public BuildRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        appPackage = testClass.getAnnotation(Build.class).value();
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        // The path is relative to the working directory. A missing or unreadable file surfaces as
        // UncheckedIOException and fails the run.
        try (InputStream in = new FileInputStream("target/builds/" + appPackage + "/test_config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
