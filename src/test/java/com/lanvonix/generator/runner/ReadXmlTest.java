/*
 * Checks the two readings ReadXml gives of the generator config. reloadConfFile groups the child
 * text of each confParams node under that node's name attribute, with one map per node in a list.
 * readConfFile merges every child element into one flat map, where a later value replaces an
 * earlier one. The first two tests read the sample config from the working folder. The third
 * writes its own config under a temporary root and points user.dir there for the duration of the
 * test.
 */
package com.lanvonix.generator.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads src/template/yxGeneratorConfig.xml, as ReadXml does from the project root: the shipped
 * sample, or a config a test writes under a temporary root.
 */
public class ReadXmlTest {

    @Test
    public void groupsEachNodeByItsFirstAttribute() {
        Map<String, List<Map<String, String>>> confMap = new ReadXml().reloadConfFile();

        // The sample has one node per name, so each list holds a single map, and equality of
        // Map.of values ignores key order.
        assertEquals(Map.of(
                "frontendClient", List.of(Map.of("serverName", "yxApplyCheckServer",
                        "clientName", "consoleTeachingRpcClient", "projectName", "console-teaching")),
                "backendServer", List.of(Map.of("serverName", "yxApplyCheckServer", "projectName", "question")),
                "backendClient", List.of(Map.of("serverName", "yxApplyCheckServer", "projectName", "questions"))),
                confMap);
    }

    @Test
    public void flatReadKeepsTheLastValueOfEachName() {
        // The sample has no other node names, so this flat map needs no node name to compare
        // against.
        Map<String, String> map = new ReadXml().readConfFile();

        // projectName is console-teaching, then question, then questions in the sample
        assertEquals(Map.of("serverName", "yxApplyCheckServer",
                "clientName", "consoleTeachingRpcClient", "projectName", "questions"), map);
    }

    @Test
    public void anEmptyElementGivesAnEmptyValueAndLaterNodesAreStillRead(@TempDir Path dir) throws Exception {
        // src/template is created under the temporary root so that the relative path ReadXml reads
        // resolves inside it.
        Path config = Files.createDirectories(dir.resolve("src/template")).resolve("yxGeneratorConfig.xml");
        Files.writeString(config, """
                <generatorConfig>
                    <confParams name="backendServer"><serverName/><projectName>shop</projectName></confParams>
                    <confParams name="backendClient"><serverName>orderPay</serverName></confParams>
                </generatorConfig>
                """);
        // the JDK parser resolves the relative config path against user.dir when it parses
        String userDir = System.getProperty("user.dir");
        // user.dir is global to the JVM, so the finally block restores it even when an assertion
        // fails; otherwise later tests would look for the config in a deleted folder.
        System.setProperty("user.dir", dir.toString());
        try {
            assertEquals(Map.of(
                    "backendServer", List.of(Map.of("serverName", "", "projectName", "shop")),
                    "backendClient", List.of(Map.of("serverName", "orderPay"))),
                    new ReadXml().reloadConfFile());
            // Trace: serverName is "" in the first node and then orderPay in the second, so
            // orderPay wins, while projectName appears once, as shop.
            assertEquals(Map.of("serverName", "orderPay", "projectName", "shop"), new ReadXml().readConfFile());
        } finally {
            System.setProperty("user.dir", userDir);
        }
    }
}
