/*
 * Drives the RunnerDoor entry point end to end and checks both its console output and the files it
 * writes under D:/lanvonix inside a fresh temporary folder. run writes the config, starts the
 * child JVM with the given flags, and fails on a nonzero exit or any printed exception. written
 * lists what was produced, and read rejects a file that is not well-formed XML before any text
 * check. The shared CONFIG repeats frontendClient and backendClient, and the second node of each
 * pair omits clientName and projectName so the placeholder values show up.
 */
package com.lanvonix.generator.runner;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the real RunnerDoor main in a child JVM whose working folder is a temporary folder, since
 * it reads yxGeneratorConfig.xml and writes D:/lanvonix/... relative to it.
 */
public class RunnerDoorTest {

    /**
     * The second frontendClient is order_refund, with an underscore, so the tests can check that
     * file names keep the raw name while class names come out camel-cased as OrderRefundService.
     */
    private static final String CONFIG = """
            <generatorConfig>
                <confParams name="frontendClient">
                    <serverName>orderPay</serverName>
                    <clientName>shopRpcClient</clientName>
                    <projectName>shop</projectName>
                </confParams>
                <confParams name="frontendClient">
                    <serverName>order_refund</serverName>
                </confParams>
                <confParams name="backendServer">
                    <serverName>orderPay</serverName>
                    <projectName>shop</projectName>
                </confParams>
                <confParams name="backendClient">
                    <serverName>orderPay</serverName>
                    <projectName>shop</projectName>
                </confParams>
                <confParams name="backendClient">
                    <serverName>orderRefund</serverName>
                </confParams>
            </generatorConfig>
            """;

    /**
     * The expected paths show how each module names its files: client and service files by
     * serverName, ref files by projectName, with xxx for a node that has none.
     */
    private static final String CLIENT_PAY = "frontend/rpc/applicationContext-client-orderPay.xml";
    private static final String CLIENT_REFUND = "frontend/rpc/applicationContext-client-order_refund.xml";
    private static final String SERVICE_PAY = "backend/server/applicationContext-service-orderPay.xml";
    private static final String REF_SHOP = "backend/client/applicationContext-ref-shop.xml";
    private static final String REF_XXX = "backend/client/applicationContext-ref-xxx.xml";

    @TempDir
    Path dir;

    private String run(String config, String... args) throws Exception {
        Files.writeString(dir.resolve("yxGeneratorConfig.xml"), config);
        // The child uses this JVM's own java binary and class path, so it runs the same compiled
        // RunnerDoor.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), RunnerDoor.class.getName()));
        command.addAll(List.of(args));
        // Merging stderr into stdout puts stack traces into the output checked below, and leaves a
        // single stream to drain.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor so the child cannot stall on a full pipe, and the
        // output is the assertion message so a failure shows what the child printed.
        String output = new String(process.getInputStream().readAllBytes(), UTF_8);
        assertEquals(0, process.waitFor(), output);
        assertFalse(output.contains("Exception"), output);
        return output;
    }

    /** Paths of the written files under D:/lanvonix, sorted. */
    private List<String> written() throws Exception {
        Path root = dir.resolve("D:/lanvonix");
        if( !Files.isDirectory(root) ){
            // This branch covers a run that never created the folder, as in the missing-module
            // test.
            return List.of();
        }
        try (Stream<Path> files = Files.walk(root)) {
            // Backslashes become slashes so the comparison with the constants also holds on
            // Windows, and sorting fixes the order: backend/client, then backend/server, then
            // frontend.
            return files.filter(Files::isRegularFile).map(f -> root.relativize(f).toString().replace('\\', '/'))
                    .sorted().collect(Collectors.toList());
        }
    }

    /** The text of a written file, once it has parsed as XML. */
    private String read(String path) throws Exception {
        Path file = dir.resolve("D:/lanvonix").resolve(path);
        // The parsed document is discarded; the call only throws when the file is not well-formed
        // XML.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
        return Files.readString(file);
    }

    private static void assertHas(String text, String... fragments) {
        for( String fragment : fragments ){
            assertTrue(text.contains(fragment), fragment + " not in\n" + text);
        }
    }

    @Test
    public void noArgumentWritesAllThreeModules() throws Exception {
        assertHas(run(CONFIG), "all create... ...");

        // Five nodes give five files, but the two ref files come from the two backendClient nodes'
        // projects, shop and the xxx placeholder.
        assertEquals(List.of(REF_SHOP, REF_XXX, SERVICE_PAY, CLIENT_PAY, CLIENT_REFUND), written());
        for( String path : written() ){
            read(path);
        }
    }

    @Test
    public void frontendClientFlagWritesOneClientFilePerEntry() throws Exception {
        run(CONFIG, "-fc");

        assertEquals(List.of(CLIENT_PAY, CLIENT_REFUND), written());
        // The bean id keeps the raw serverName, while the interface name capitalises it into
        // OrderPayService.
        assertHas(read(CLIENT_PAY), "<bean id=\"orderPayService\" class=",
                "value=\"com.lanvonix.shop.services.OrderPayService\"", "value=\"orderPay\"", "ref=\"shopRpcClient\"");
        // no clientName or projectName: placeholders
        assertHas(read(CLIENT_REFUND), "<bean id=\"order_refundService\" class=",
                "value=\"com.lanvonix.xxx.services.OrderRefundService\"", "ref=\"xxxRpcClient\"");
    }

    @Test
    public void backendServerFlagWritesTheServiceAndItsExporter() throws Exception {
        run(CONFIG, "-bs");

        assertEquals(List.of(SERVICE_PAY), written());
        // The implementation class sits in a package named after serverName, between the project's
        // services package and service.
        assertHas(read(SERVICE_PAY),
                "<bean id=\"orderPayService\" class=\"com.lanvonix.shop.services.orderPay.service.OrderPayServiceImpl\"/>",
                "<bean id=\"orderPayServer\" class=", "value=\"orderPay\"", "ref=\"orderPayService\"");
    }

    @Test
    public void backendClientFlagWritesOneFilePerProject() throws Exception {
        run(CONFIG, "-bc");

        assertEquals(List.of(REF_SHOP, REF_XXX), written());
        assertHas(read(REF_SHOP), "<bean id=\"orderPayProxy\" class=",
                "value=\"com.lanvonix.shop.services.orderPay.service.OrderPayService\"", "value=\"orderPay\"",
                "ref=\"shopRpcClient\"", "<alias name=\"orderPayProxy\" alias=\"orderPayService\"/>");
        assertHas(read(REF_XXX), "<bean id=\"orderRefundProxy\" class=", "ref=\"xxxRpcClient\"",
                "value=\"com.lanvonix.xxx.services.orderRefund.service.OrderRefundService\"");
    }

    @Test
    public void flagsMatchInAnyCaseAndAnUnknownOneDoesNotStopTheRest() throws Exception {
        // The flags differ in case, and the unknown -xx sits between the valid ones.
        String output = run(CONFIG, "-FC", "-xx", "-Bc");

        int frontend = output.indexOf("frontendClient create... ...");
        int error = output.indexOf("error command... ...");
        int backend = output.indexOf("backendClient create... ...");
        // indexOf gives -1 for a missing message, so these checks fail if any message is absent or
        // out of argument order.
        assertTrue(0 <= frontend && frontend < error && error < backend, output);
        // No service file appears, because -bs was not passed.
        assertEquals(List.of(REF_SHOP, REF_XXX, CLIENT_PAY, CLIENT_REFUND), written());
    }

    @Test
    public void anEmptyElementGivesAnEmptyValueAndTheRestIsStillRead() throws Exception {
        run(CONFIG.replace("<clientName>shopRpcClient</clientName>", "<clientName/>"));

        assertEquals(List.of(REF_SHOP, REF_XXX, SERVICE_PAY, CLIENT_PAY, CLIENT_REFUND), written());
        // Only the first frontendClient's clientName is emptied, and ref="" shows the empty string
        // is used as is, not replaced by the xxxRpcClient placeholder.
        assertHas(read(CLIENT_PAY), "value=\"orderPay\"", "ref=\"\"");
    }

    @Test
    public void aModuleMissingFromTheConfigWritesNothing() throws Exception {
        // (?s) lets .*? span lines, and the lazy match removes only the backendServer node, up to
        // its own closing tag.
        String output = run(CONFIG.replaceAll("(?s)<confParams name=\"backendServer\">.*?</confParams>", ""), "-bs");

        assertHas(output, "generatorBackendServer param list is null");
        // The run still exits with 0; the message is printed and no output folder is created.
        assertEquals(List.of(), written());
    }
}
