package com.teldevex.etl.aws.kinesis.transform;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.LambdaLogger;
import com.amazonaws.services.lambda.runtime.events.KinesisAnalyticsInputPreprocessingResponse.Record;
import com.amazonaws.services.lambda.runtime.events.KinesisFirehoseEvent;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the AWS Lambda host: makes the handler class named by the first argument with its
 * no-arg constructor, as Lambda does, calls it with one event of a record per file named by the
 * other arguments, and prints the response records.
 * 
 */
public class LambdaHost
{

    // A Lambda context whose logger prints to standard error. Its other members answer null.
    private static final Context CONTEXT = (Context) Proxy.newProxyInstance(LambdaHost.class.getClassLoader(),
            new Class<?>[] { Context.class, LambdaLogger.class }, (proxy, method, args) ->
            {
                if (method.getName().equals("log"))
                {
                    System.err.println(args[0]);
                }
                return method.getName().equals("getLogger") ? proxy : null;
            });

    public static List<Record> run(XSLTTransform handler, String... files) throws Exception
    {
        List<KinesisFirehoseEvent.Record> records = new ArrayList<>();
        for (String file : files)
        {
            KinesisFirehoseEvent.Record record = new KinesisFirehoseEvent.Record().withRecordId(String.valueOf(records.size() + 1));
            record.setData(ByteBuffer.wrap(Files.readAllBytes(Path.of(file))));
            records.add(record);
        }
        return handler.handleRequest(new KinesisFirehoseEvent().withRecords(records), CONTEXT).getRecords();
    }

    public static void main(String[] args) throws Exception
    {
        XSLTTransform handler = (XSLTTransform) Class.forName(args[0]).getConstructor().newInstance();
        for (Record record : run(handler, Arrays.copyOfRange(args, 1, args.length)))
        {
            System.out.println(record.getRecordId() + " " + record.getResult() + "\n" + new String(record.getData().array()));
        }
    }

}
