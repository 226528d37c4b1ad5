/*
 * Configures the XSLT-then-RDF record transform for Gmail conversation data. A classpath
 * stylesheet turns each record into TriX, which the parent parses and rewrites as UTF-8 N-Quads. A
 * base URI is handed to the stylesheet as its only parameter.
 */
package com.teldevex.etl.aws.kinesis.transform.google;

import com.amazonaws.auth.profile.ProfileCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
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
 * A Gmail conversation stream transformer to RDF.
 * 
 */
public class GmailRDFTransformer extends XSLTRDFTransform
{
    
    public static final String BASE_URI_ENV = "BASE_URI";
    public static final String BASE_URI_PARAM = "base-uri";
    
    public AmazonS3 s3Client = AmazonS3ClientBuilder.standard().withRegion(Regions.US_WEST_2).withCredentials(new ProfileCredentialsProvider()).build();

    public GmailRDFTransformer() throws SaxonApiException
    {
        // The base URI comes from the BASE_URI environment variable; if that is unset, URI.create
        // receives null and construction fails with a NullPointerException.
        this("/conversations2trix.xsl", URI.create(System.getenv(BASE_URI_ENV)));
    }
    
    public GmailRDFTransformer(String path, URI base) throws SaxonApiException
    {
        // A leading slash makes the path resolve from the classpath root. Lang.TRIX must match
        // what the stylesheet emits, because the parent parses the XSLT result in this language.
        super(new StreamSource(GmailRDFTransformer.class.getResourceAsStream(path)),
                Collections.singletonMap(new QName(BASE_URI_PARAM), new XdmAtomicValue(base)),
                Lang.TRIX, RDFFormat.NQUADS_UTF8);
    }
    
}
