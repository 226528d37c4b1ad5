package com.teldevex.etl.aws.kinesis.transform;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.events.KinesisAnalyticsInputPreprocessingResponse;
import com.amazonaws.services.lambda.runtime.events.KinesisFirehoseEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.s9api.XsltExecutable;

import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFFormat;
import org.apache.jena.riot.RDFParser;
import org.apache.jena.riot.lang.StreamRDFCounting;
import org.apache.jena.riot.system.StreamRDF;
import org.apache.jena.riot.system.StreamRDFLib;
import org.apache.jena.riot.system.StreamRDFWriter;

/**
 * An Amazon Kinesis transformer with XSLT and RDF (XML triples -&gt; N-Quads).
 * 
 */
public class XSLTRDFTransform extends XSLTTransform
{

    private final Lang inputLang;
    private final RDFFormat outputFormat;

    /**
     * Base constructor.
     * 
     * @param stylesheet XSLT stylesheet
     * @param params XSLT parameters
     * @param inputLang RDF format (serialization) of the input
     * @param outputFormat RDF format (serialization) of the output
     * @throws net.sf.saxon.s9api.SaxonApiException if stylesheet compilation fails
     */
    public XSLTRDFTransform(StreamSource stylesheet, Map<QName, XdmValue> params, Lang inputLang, RDFFormat outputFormat) throws SaxonApiException
    {
        super(stylesheet, params);

        this.inputLang = inputLang;
        this.outputFormat = outputFormat;
    }

    /**
     * Secondary constructor.
     * 
     * @param stylesheet XSLT stylesheet
     * @param params XSLT parameters
     * @param inputLang RDF format (serialization) of the input
     * @param outputFormat RDF format (serialization) of the output
     * @throws net.sf.saxon.s9api.SaxonApiException if stylesheet compilation fails
     */
    public XSLTRDFTransform(XsltExecutable stylesheet, Map<QName, XdmValue> params, Lang inputLang, RDFFormat outputFormat) throws SaxonApiException
    {
        super(stylesheet, params);

        this.inputLang = inputLang;
        this.outputFormat = outputFormat;
    }

    /**
     * Runs the XSLT step, then re-serializes its RDF output. The record from the XSLT step is
     * reused, and its data is replaced only on success.
     */
    @Override
    public KinesisAnalyticsInputPreprocessingResponse.Record transformRecord(KinesisFirehoseEvent.Record inputRecord, Context context)
    {
        System.out.println("JSON/XML record size: " + inputRecord.getData().array().length + " byte(s)");
        
        KinesisAnalyticsInputPreprocessingResponse.Record record = super.transformRecord(inputRecord, context);
        System.out.println("TriX record size: " + record.getData().array().length + " byte(s)");
        
        // Input and output are both held in memory, one whole record at a time.
        try (InputStream input = new ByteArrayInputStream(record.getData().array());
                ByteArrayOutputStream baos = new ByteArrayOutputStream())
        {
            // The XSLT output is parsed as inputLang, so inputLang must match the stylesheet's
            // output syntax, which is TriX in the subclasses.
            RDFParser parser = RDFParser.create().
                    lang(getInputLang()).
                    source(input).
                    build();

            // outputFormat must have a Jena streaming writer, as N-Quads does. Triples are written
            // as they are parsed rather than collected first.
            StreamRDF output = StreamRDFWriter.getWriterStream(baos, getOutputFormat());
            StreamRDFCounting countingOutput = StreamRDFLib.count(output);
            parser.parse(countingOutput);
            // Ends the stream so the writer's output is in baos before its size is read and its
            // bytes are copied.
            countingOutput.finish();
            System.out.println("N-Quads record size: " + baos.toByteArray().length + " byte(s) Triples/quads count: " + countingOutput.count());
            
            // Put the serialized RDF bytes in the output record
            record.setData(ByteBuffer.wrap(baos.toByteArray()));
            // All records must be returned with a result status
            record.setResult(KinesisAnalyticsInputPreprocessingResponse.Result.Ok);
        }
        catch (Exception ex)
        {
            // Any failure, including malformed XSLT output, marks the record failed but leaves its
            // data as the XSLT output.
            context.getLogger().log(ex.toString());
            // Failed records must be returned with a result status
            record.setResult(KinesisAnalyticsInputPreprocessingResponse.Result.ProcessingFailed);
        }
        
        return record;
    }
    
    /**
     * Returns RDF format (serialization) of the XSLT output.
     * 
     * @return Jena language
     */    
    public Lang getInputLang()
    {
        return inputLang;
    }

    /**
     * Returns RDF format (serialization) of the output.
     * 
     * @return RDF format
     */
    public RDFFormat getOutputFormat()
    {
        return outputFormat;
    }

}
