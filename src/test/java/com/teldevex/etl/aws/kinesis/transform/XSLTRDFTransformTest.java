/*
 * Tests the XSLT-to-RDF record handlers end to end by feeding files from the test resources
 * through LambdaHost.run and checking the response records. Expected data is written as TriG and
 * compared with each record's N-Quads output by graph isomorphism, so blank node labels and quad
 * order don't affect the result. The batch test also checks that a failing record is marked
 * ProcessingFailed while the records around it stay Ok.
 */
package com.teldevex.etl.aws.kinesis.transform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.services.lambda.runtime.events.KinesisAnalyticsInputPreprocessingResponse.Record;
import com.amazonaws.services.lambda.runtime.events.KinesisAnalyticsInputPreprocessingResponse.Result;
import com.teldevex.etl.aws.kinesis.transform.google.GmailRDFTransformer;
import com.teldevex.etl.aws.kinesis.transform.slack.SlackRDFTransformer;

import java.io.StringReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFFormat;
import org.apache.jena.riot.RDFParser;
import org.apache.jena.sparql.util.IsoMatcher;
import org.junit.jupiter.api.Test;

public class XSLTRDFTransformTest
{

    /**
     * Must stay equal to the BASE in assertQuads' TriG prologue, because the handlers build IRIs
     * from it and the expected relative IRIs resolve against that prologue.
     */
    private static final URI BASE = URI.create("https://example.org/");
    /**
     * Resolved against the working directory, so tests expect to run from the project root.
     */
    private static final String DIR = "src/test/resources/";

    /**
     * Prepends a fixed BASE and the sioc, dct and xsd prefixes to the expected TriG, then parses
     * both sides into dataset graphs before comparing them; the record bytes are decoded with the
     * platform default charset.
     */
    private static void assertQuads(String recordId, String trig, Record record)
    {
        assertEquals(recordId, record.getRecordId());
        assertEquals(Result.Ok, record.getResult());
        assertTrue(IsoMatcher.isomorphic(RDFParser.fromString("BASE <https://example.org/> PREFIX sioc: <http://rdfs.org/sioc/ns#> "
                + "PREFIX dct: <http://purl.org/dc/terms/> PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " + trig, Lang.TRIG).toDatasetGraph(),
                RDFParser.fromString(new String(record.getData().array()), Lang.NQUADS).toDatasetGraph()));
    }

    @Test
    public void gmailConversation() throws Exception
    {
        // The second message has no Subject, so no title.
        assertQuads("1", """
                <conversations/t1> { <messages/m1> sioc:has_container <conversations/t1>; sioc:has_creator <mailto:alice@example.com>;
                        dct:title "Lunch"; sioc:content "Lunch at noon?"; dct:created "2023-11-14T22:13:20.123Z"^^xsd:dateTime .
                    <messages/m2> sioc:has_container <conversations/t1>; sioc:has_creator <mailto:bob@example.com>;
                        sioc:content "Yes!"; dct:created "2023-11-14T22:23:20Z"^^xsd:dateTime . }""",
                LambdaHost.run(new GmailRDFTransformer("/conversations2trix.xsl", BASE), DIR + "gmail-conversation.json").get(0));
    }

    @Test
    public void slackBatch() throws Exception
    {
        // LambdaHost.run numbers records from 1 in file order, so the malformed file gets id 2 and
        // the second message gets id 3.
        List<Record> records = LambdaHost.run(new SlackRDFTransformer("/slack2trix.xsl", BASE),
                DIR + "slack-message-1.json", DIR + "malformed.json", DIR + "slack-message-2.json");
        assertQuads("1", "<channels/C1> { <channels/C1/1700000000.000100> sioc:has_container <channels/C1>; sioc:has_creator <users/U1>; "
                + "sioc:content \"Hello\"; dct:created \"2023-11-14T22:13:20.0001Z\"^^xsd:dateTime . }", records.get(0));
        // Not JSON: fails in the XSLT step and keeps its input data; the records around it stay Ok.
        assertEquals(Result.ProcessingFailed, records.get(1).getResult());
        // transformRecord creates the record with the input bytes and replaces them only after the
        // XSLT step succeeds, so a failed record's data equals the file.
        assertArrayEquals(Files.readAllBytes(Path.of(DIR + "malformed.json")), records.get(1).getData().array());
        assertEquals("3", records.get(2).getRecordId());
        assertEquals(Result.Ok, records.get(2).getResult());
    }

    @Test
    public void nonTriXOutput() throws Exception
    {
        // XSLT output that isn't TriX: fails in the RDF step and keeps the XSLT output.
        Record record = LambdaHost.run(new XSLTRDFTransform(new StreamSource(new StringReader("<xsl:stylesheet version='3.0' "
                + "xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:template match='.'><x/></xsl:template></xsl:stylesheet>")),
                Map.of(), Lang.TRIX, RDFFormat.NQUADS_UTF8), DIR + "slack-message-1.json").get(0);
        assertEquals(Result.ProcessingFailed, record.getResult());
        // The template matches any item, so the record's string yields <x/>; endsWith allows for
        // anything the serializer writes first, such as an XML declaration.
        assertTrue(new String(record.getData().array()).endsWith("<x/>"));
    }

}
