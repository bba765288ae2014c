CREATE KEYSPACE IF NOT EXISTS W_NWP_P WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};
