/*
 * Starts the example app; its EnableDataTypeScan names this package, so static @DataType fields
 * here, such as Greet.TYPE, reach the TypeResolver.
 */
package com.evvelio.flink.statefun.example;

import com.evvelio.flink.statefun.api.EnableDataTypeScan;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@EnableDataTypeScan(basePackageScan = "com.evvelio.flink.statefun.example")
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
