package com.teldevex.etl.aws.kinesis.transform;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.amazonaws.services.lambda.runtime.events.KinesisAnalyticsInputPreprocessingResponse;
import com.amazonaws.services.lambda.runtime.events.KinesisFirehoseEvent;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.s9api.Xslt30Transformer;
import net.sf.saxon.s9api.XsltExecutable;

/**
 * An AWS Lambda handler for Amazon Kinesis that transforms each record with XSLT. The record's
 * text is the stylesheet's initial match selection.
 * 
 */
public class XSLTTransform implements RequestHandler<KinesisFirehoseEvent, KinesisAnalyticsInputPreprocessingResponse>
{

    private final XsltExecutable stylesheet;
    private final Map<QName, XdmValue> params;

    /**
     * Base constructor.
     * 
     * @param stylesheet XSLT stylesheet, compiled with Saxon-HE
     * @param params XSLT parameters
     * @throws net.sf.saxon.s9api.SaxonApiException if stylesheet compilation fails
     */
    public XSLTTransform(StreamSource stylesheet, Map<QName, XdmValue> params) throws SaxonApiException
    {
        this(new Processor(false).newXsltCompiler().compile(stylesheet), params);
    }

    /**
     * Secondary constructor.
     * 
     * @param stylesheet compiled XSLT stylesheet
     * @param params XSLT parameters
     */
    public XSLTTransform(XsltExecutable stylesheet, Map<QName, XdmValue> params)
    {
        this.stylesheet = stylesheet;
        this.params = params;
    }

    @Override
    public KinesisAnalyticsInputPreprocessingResponse handleRequest(KinesisFirehoseEvent event, Context context)
    {
        return new KinesisAnalyticsInputPreprocessingResponse(event.getRecords().stream().
                map(inputRecord -> transformRecord(inputRecord, context)).
                collect(Collectors.toList()));
    }

    /**
     * Runs the stylesheet over the record's text. A failed record keeps its input data.
     */
    public KinesisAnalyticsInputPreprocessingResponse.Record transformRecord(KinesisFirehoseEvent.Record inputRecord, Context context)
    {
        KinesisAnalyticsInputPreprocessingResponse.Record record = new KinesisAnalyticsInputPreprocessingResponse.Record(
                inputRecord.getRecordId(), KinesisAnalyticsInputPreprocessingResponse.Result.Ok, inputRecord.getData());
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Xslt30Transformer transformer = getStylesheet().load30();
            transformer.setStylesheetParameters(getParams());
            transformer.applyTemplates(new XdmAtomicValue(new String(inputRecord.getData().array(), StandardCharsets.UTF_8)),
                    transformer.newSerializer(baos));
            record.setData(ByteBuffer.wrap(baos.toByteArray()));
        }
        catch (Exception ex)
        {
            context.getLogger().log(ex.toString());
            record.setResult(KinesisAnalyticsInputPreprocessingResponse.Result.ProcessingFailed);
        }
        return record;
    }

    public XsltExecutable getStylesheet()
    {
        return stylesheet;
    }

    public Map<QName, XdmValue> getParams()
    {
        return params;
    }

}
