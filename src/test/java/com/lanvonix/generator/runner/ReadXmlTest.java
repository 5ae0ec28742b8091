package com.lanvonix.generator.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Reads the shipped sample src/template/yxGeneratorConfig.xml, as ReadXml does from the project root.
 */
public class ReadXmlTest {

    @Test
    public void groupsEachNodeByItsFirstAttribute() {
        Map<String, List<Map<String, String>>> confMap = new ReadXml().reloadConfFile();

        assertEquals(Map.of(
                "frontendClient", List.of(Map.of("serverName", "yxApplyCheckServer",
                        "clientName", "consoleTeachingRpcClient", "projectName", "console-teaching")),
                "backendServer", List.of(Map.of("serverName", "yxApplyCheckServer", "projectName", "question")),
                "backendClient", List.of(Map.of("serverName", "yxApplyCheckServer", "projectName", "questions"))),
                confMap);
    }

    @Test
    public void flatReadKeepsTheLastValueOfEachName() {
        Map<String, String> map = new ReadXml().readConfFile();

        // projectName is console-teaching, then question, then questions in the sample
        assertEquals(Map.of("serverName", "yxApplyCheckServer",
                "clientName", "consoleTeachingRpcClient", "projectName", "questions"), map);
    }
}
