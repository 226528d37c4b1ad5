/*
 * Sets up the Slack variant of the XSLT-then-RDF transform: slack2trix.xsl produces TriX for each
 * record, which is rewritten as UTF-8 N-Quads.
 */
package com.teldevex.etl.aws.kinesis.transform.slack;

import com.teldevex.etl.aws.kinesis.transform.XSLTRDFTransform;

import java.net.URI;
import java.util.Collections;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmAtomicValue;

import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFFormat;

/**
 * A Slack stream transformer to RDF.
 * 
 * @see org.apache.jena.riot
 */
public class SlackRDFTransformer extends XSLTRDFTransform
{
    
    public static final String BASE_URI_ENV = "BASE_URI";
    public static final String BASE_URI_PARAM = "base-uri";

    public SlackRDFTransformer() throws SaxonApiException
    {
        // BASE_URI must be set, since URI.create throws a NullPointerException on null.
        this("/slack2trix.xsl", URI.create(System.getenv(BASE_URI_ENV)));
    }
    
    public SlackRDFTransformer(String path, URI base) throws SaxonApiException
    {
        // The base URI becomes the only stylesheet parameter, named base-uri, as an atomic value.
        super(new StreamSource(SlackRDFTransformer.class.getResourceAsStream(path)),
                Collections.singletonMap(new QName(BASE_URI_PARAM), new XdmAtomicValue(base)),
                Lang.TRIX, RDFFormat.NQUADS_UTF8);
    }
    
}
